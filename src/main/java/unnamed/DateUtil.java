/*
 * Formats and parses dates with a new SimpleDateFormat per call, in Locale.US and the default time
 * zone, and maps weekdays and expiry strings to the forms the server uses.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具，格式均为零填充的定长形式，如 "2020-01-05 08:03:09"。
 */
public class DateUtil {

    /**
     * A fresh instance each time avoids sharing SimpleDateFormat, which is not thread-safe;
     * Locale.US keeps the digits ASCII.
     */
    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US);
    }

    /**
     * 当前时间，如 getDateTime("-", ":") = "2020-01-05 08:03:09"
     */
    public static String getDateTime(String dateSep, String timeSep) {
        return format("yyyy" + dateSep + "MM" + dateSep + "dd HH" + timeSep + "mm" + timeSep + "ss").format(new Date());
    }

    public static String formatNow(String dateSep, String timeSep) {
        return getDateTime(dateSep, timeSep);
    }

    /**
     * 当前日期，如 getDate("-") = "2020-01-05"
     */
    public static String getDate(String dateSep) {
        return format("yyyy" + dateSep + "MM" + dateSep + "dd").format(new Date());
    }

    /**
     * 今天是星期几，服务器的写法："1"(星期一) … "7"(星期日)
     */
    public static String getWeekday() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Calendar counts Sunday as 1 and Saturday as 7, so Monday (2) gives "1" and Sunday gives
        // "7".
        int weekday = day == Calendar.SUNDAY ? 7 : day - 1;
        return String.valueOf(weekday);
    }

    /**
     * 按 getDateTime 的格式解析，无法解析时返回 null
     */
    public static Date parseDate(String text, String dateSep, String timeSep) {
        if (text == null) {
            return null;
        }
        try {
            // Trimmed first. SimpleDateFormat is lenient by default, so an out-of-range field such
            // as month 13 rolls over instead of failing, and text after the pattern is ignored.
            return format("yyyy" + dateSep + "MM" + dateSep + "dd HH" + timeSep + "mm" + timeSep + "ss").parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 毫秒时间 → "yyyy-MM-dd HH:mm:ss"
     */
    public static String formatTime(long millis) {
        return format("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /**
     * 日历图标上显示的日（月中第几天）
     */
    public static String getDayText(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Not zero-padded: the fifth day gives "5".
        return String.valueOf(c.get(Calendar.DAY_OF_MONTH));
    }

    public static String formatDay(Date date) {
        return getDayText(date);
    }

    /**
     * 给定毫秒时间已过去
     */
    public static boolean isPast(long millis) {
        return millis < System.currentTimeMillis();
    }

    /**
     * 过期时间（毫秒数，或 "yyyy-MM-dd HH:mm:ss"）已过；为空时视为未过期
     */
    public static boolean isExpired(String expireTime) {
        if (expireTime == null || expireTime.trim().length() == 0) {
            return false;
        }
        String s = expireTime.trim();
        try {
            // Text that Long.parseLong accepts is read as epoch milliseconds. Anything else is
            // parsed as yyyy-MM-dd HH:mm:ss, and text that fits neither counts as not expired.
            return isPast(Long.parseLong(s));
        } catch (NumberFormatException e) {
            Date d = parseDate(s, "-", ":");
            return d != null && isPast(d.getTime());
        }
    }
}
