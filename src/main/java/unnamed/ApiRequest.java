/*
 * Each request starts from NetworkInterface's basic envelope for the version and type, and the
 * caller's parameters are copied over it. The request is posted with a timeout, and the reply is
 * normalised so that data holds the response's data field. Subclasses use the blocking post.
 * postAsync runs the same post on a new thread and passes the result to the callback field. params
 * builds the flat parameter objects used by every caller.
 */
package unnamed;

import android.content.Context;

import com.ralreno.core.util.Log;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * 接口请求基类: 经 NetworkInterface 把 {version,id,type,action,...参数} 发到服务器地址模板,
 * 返回 ApiResult (status/message, data 为返回的 data 字段, objects[0] 为整个返回 JSON).
 * 异步请求在自己的线程上执行, 结果交给 ResultCallback.finish.
 */
public class ApiRequest {
    public static final String TAG = "ApiRequest";

    public interface ResultCallback {
        void finish(ApiResult result);
    }

    public Context context;
    public ResultCallback callback;

    public ApiRequest(Context context) {
        this(context, null);
    }

    public ApiRequest(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /** 请求报文的版本 */
    public static final String VERSION = "1.0";

    public static String version() {
        return VERSION;
    }

    /**
     * 同步请求.
     */
    public ApiResult post(String type, JSONObject params) {
        // A fixed default timeout, passed through unchanged to the network layer.
        return post(type, params, 30000);
    }

    public ApiResult post(String type, JSONObject params, int timeout) {
        NetworkInterface ni = new NetworkInterface(context);
        JSONObject json = ni.buildBasicJson(version(), type);
        try {
            if (params != null) {
                Iterator<String> keys = params.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // JSONObject.put replaces an existing key, so a caller parameter named like an
                    // envelope field overwrites that field.
                    json.put(key, params.get(key));
                }
            }
        } catch (Exception e) {
            // A failed copy is only logged. The request still goes out with the keys copied before
            // the failure.
            Log.error(TAG, e);
        }
        ApiResult result = ni.postJsonResultWithTimeout(ApiClient.commonHttps, type, version(), json, timeout);
        if (result == null) {
            // A null result from the network layer becomes status "1" with an empty message.
            // Callers can therefore call isSuccess and getObject without a null check.
            result = new ApiResult("1", "");
        }
        Object body = result.getObject();
        if (body instanceof JSONObject) {
            JSONObject obj = (JSONObject) body;
            // A body with a "data" key gives that value, which may be an object, an array or a
            // primitive. Otherwise data is the whole body. For example, {"data":[1,2]} gives the
            // JSONArray [1,2], and {"res":"x"} gives the body itself.
            result.setData(obj.has("data") ? obj.opt("data") : obj);
        }
        return result;
    }

    /**
     * True when the server gave no answer at all (no JSON and no HTTP code).
     */
    public static boolean noResponse(ApiResult result) {
        // The fallback result built in post has no objects and an httpCode of 0, so it counts as
        // no response.
        return result == null || (result.getObject() == null && result.httpCode <= 0);
    }

    /**
     * 异步请求, 结果交给 callback.
     */
    public void postAsync(final String type, final JSONObject params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResult result;
                try {
                    result = post(type, params);
                } catch (Throwable t) {
                    Log.error(TAG, t);
                    result = new ApiResult("1", t.getMessage());
                }
                // The callback field is read only when the post finishes, so a change made after
                // postAsync decides who gets the result. It runs on this worker thread, not the
                // main thread.
                if (callback != null) {
                    callback.finish(result);
                }
            }
        }).start();
    }

    public static JSONObject params(String... keyValues) {
        JSONObject obj = new JSONObject();
        try {
            // Reads arguments as key/value pairs. A trailing key without a value is dropped and
            // null values become "". For example, params("a", "1", "b", null, "c") gives
            // {"a":"1","b":""}.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                obj.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
            }
        } catch (Exception e) {
            Log.error(TAG, e);
        }
        return obj;
    }
}
