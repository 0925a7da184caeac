/*
 * Asks the server to text a verification code to a mobile number by posting send_verifycode
 * asynchronously through BaseRequest.
 */
package unnamed;

import android.content.Context;

/**
 * 发送短信验证码 (send_verifycode), status "0" 为已发送.
 */
public class SmsCodeRequest extends BaseRequest {

    public SmsCodeRequest(Context context, OnFinishListener listener) {
        super(context, listener);
    }

    public void send(String mobile) {
        postAsync("send_verifycode", params("mobile", mobile));
    }
}
