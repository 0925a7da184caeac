package unnamed;

/**
 * 统计配置: 是否开启, 上报地址 (服务器配置 ANALYTICS_UPLOAD 可覆盖).
 */
public class AnalyticsConfig {
    public static boolean enabled = true;
    public static String uploadUrl = "";
}
