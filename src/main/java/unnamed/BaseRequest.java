/*
 * Passes a context and an OnFinishListener, which is just a named ApiRequest.ResultCallback, to
 * ApiRequest.
 */
package unnamed;

import android.content.Context;

/**
 * 带 OnFinishListener 的异步请求基类.
 */
public class BaseRequest extends ApiRequest {

    public interface OnFinishListener extends ApiRequest.ResultCallback {
    }

    public BaseRequest(Context context, OnFinishListener listener) {
        super(context, listener);
    }
}
