/*
 * Adds the account calls to ApiRequest, both as blocking posts. The one-key login returns the raw
 * response body, while registration returns the ApiResult itself. apiVersion is a mutable static
 * with a default of "2.0".
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * 账号相关接口的版本与一键登录/注册请求.
 */
public class ApiRequestFactory extends ApiRequest {
    /** 账号服务版本; "2.0" 时工号登录是单独的页面 (workno_login_class), 否则在登录页内切换 */
    public static String apiVersion = "2.0";

    public ApiRequestFactory(Context context) {
        super(context);
    }

    /**
     * 运营商一键登录: 把取号 token 交给服务器校验, 返回服务器的整个 JSON (失败为 null).
     */
    public JSONObject requestOneKeyLogin(String token, String resultCode, String sdkResponse) {
        ApiResult result = post("onekey_login", params("token", token, "resultCode", resultCode, "sdkresponse", sdkResponse));
        // A null network result was turned by post into a result without objects, so this method
        // then returns null, as it does for any non-object body.
        Object body = result.getObject();
        return body instanceof JSONObject ? (JSONObject) body : null;
    }

    /**
     * 用一键登录得到的手机号和验证码完成注册; status "0" 新注册, "5" 已注册, data.password 为登录密码.
     */
    public ApiResult registerMobile(String mobile, String verCode, String regType) {
        return post("register_mobile", params("mobile", mobile, "ver_code", verCode, "reg_type", regType));
    }
}
