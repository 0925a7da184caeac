package unnamed;

/**
 * 扫到条码时打开的查询页地址前缀 (条码内容和 app_id 接在后面), 来自启动配置 barcode_url.
 */
public class ApiConfig {
    public static String WEB_URL = "";
}
