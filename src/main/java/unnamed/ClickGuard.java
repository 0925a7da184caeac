package unnamed;

/**
 * 下载和缓存目录，以及防止连续点击的判断
 */
public class ClickGuard {

    public static final String downloadPath = PathUtil.getRootPath() + "download/";
    public static final String cachePath = PathUtil.getRootPath() + "cache/";

    private static long lastClickTime = 0;

    /**
     * True when called again within 800 ms of the last accepted click.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 800) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
