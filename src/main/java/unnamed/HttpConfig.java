package unnamed;

/**
 * 通用 HTTP 地址 (服务器配置 common_https).
 */
public class HttpConfig {
    public static String baseUrl = "";
}
