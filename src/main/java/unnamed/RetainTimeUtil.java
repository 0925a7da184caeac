/*
 * Gives retention cut-offs as millisecond timestamps in string form, counted back from the current
 * time.
 */
package unnamed;

/**
 * 消息保留期限：返回截止时间（毫秒时间戳字符串），早于它的消息和文件会被清除。
 * 短期保留 30 天，长期保留 90 天。
 */
public class RetainTimeUtil {

    /**
     * One day in milliseconds is 24 × 3600 × 1000 = 86,400,000, so the 30-day cut-off is now minus
     * 2,592,000,000.
     */
    public static final long DAY = 24L * 3600L * 1000L;
    public static final long SHORT_RETAIN_DAYS = 30;
    public static final long LONG_RETAIN_DAYS = 90;

    public static String getShortRetainTime() {
        return String.valueOf(System.currentTimeMillis() - SHORT_RETAIN_DAYS * DAY);
    }

    public static String getLongRetainTime() {
        return String.valueOf(System.currentTimeMillis() - LONG_RETAIN_DAYS * DAY);
    }
}
