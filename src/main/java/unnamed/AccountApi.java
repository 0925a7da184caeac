/*
 * Issues the account requests over ApiRequest. Each method packs its arguments with params as
 * name, value, name, value, posts them under a fixed operation name and returns the ApiResult
 * synchronously. The callers in AccountController therefore run these methods on worker threads.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * 账号接口 (同步): 登录、验证码校验、注册设密码、修改密码、注销、扫码登录.
 */
public class AccountApi extends ApiRequest {

    public AccountApi(Context context) {
        super(context);
    }

    /**
     * Only login takes a caller timeout; the other calls rely on post's own default.
     */
    public ApiResult login(String username, String password, String countryCode, String loginType,
                           String loginMode, String extra, int timeout) {
        JSONObject p = params("username", username, "password", password, "countrycode", countryCode,
                "logintype", loginType, "loginmode", loginMode, "extra", extra);
        return post("login", p, timeout);
    }

    public ApiResult loginByVerifyCode(String countryCode, String mobile, String verifyCode) {
        return post("login_by_verifycode", params("countrycode", countryCode, "mobile", mobile, "verifycode", verifyCode));
    }

    /**
     * 校验短信验证码; purpose 为 register / resetpwd / scanlogin / unregister.
     */
    public ApiResult checkVerifyCode(String mobile, String verifyCode, String purpose) {
        return post("check_verifycode", params("mobile", mobile, "verifycode", verifyCode, "purpose", purpose));
    }

    public ApiResult registerPassword(String mobile, String password, String nickname) {
        return post("register", params("mobile", mobile, "password", password, "nickname", nickname));
    }

    public ApiResult updatePassword(String mobile, String password, String verifyCode) {
        // Password change and QR login read the session id, and for QR login the mobile, from
        // UserSession at the moment of the call, so they send whatever session is current then.
        return post("update_password", params("mobile", mobile, "password", password, "verifycode", verifyCode,
                "sessionid", UserSession.getInstance().getSessionId()));
    }

    public ApiResult unregister(String mobile, String verifyCode) {
        return post("unregister", params("mobile", mobile, "verifycode", verifyCode));
    }

    public ApiResult oneKeyRegister(String mobile) {
        return post("onekey_register", params("mobile", mobile));
    }

    public ApiResult scanLogin(String qrcodeId) {
        return post("qrcode_login", params("qrcodeid", qrcodeId, "mobile", UserSession.getInstance().getMobile(),
                "sessionid", UserSession.getInstance().getSessionId()));
    }
}
