/*
 * Posts the send_voicecode action with the mobile number asynchronously. The outcome goes to the
 * callback passed to the constructor.
 */
package unnamed;

import android.content.Context;

/**
 * 语音验证码 (send_voicecode): 服务器来电读出验证码.
 */
public class VoiceCodeRequest extends ApiRequest {

    public VoiceCodeRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    public void sendVoiceCode(String mobile) {
        postAsync("send_voicecode", params("mobile", mobile));
    }
}
