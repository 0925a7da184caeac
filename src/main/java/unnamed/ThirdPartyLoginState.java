package unnamed;

/**
 * 第三方登录的平台: "0" 新浪微博, "1" 腾讯微博, "5" QQ, "6" 微信.
 */
public class ThirdPartyLoginState {
    public static String snsType = "";
}
