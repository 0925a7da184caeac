/*
 * Null-tolerant string helpers: emptiness tests, null-to-empty conversion, URL encoding,
 * mobile-number normalization and HH:mm formatting. Several methods are aliases that delegate to
 * one implementation, so changing the target method changes all of its aliases.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 字符串工具: 空值处理、手机号规范化、时间格式.
 */
public class StringUtil2 {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** 为 null、空串或文字 "null" */
    public static boolean isNull(String s) {
        // The trimmed text is compared case-insensitively, so " NULL " counts. Three spaces alone
        // do not count here; isBlank covers that case.
        return s == null || s.length() == 0 || "null".equalsIgnoreCase(s.trim());
    }

    /** 为 null 或只含空白 */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String nonNull(String s) {
        return nullToEmpty(s);
    }

    /** null 为 "", 其他取 toString() */
    public static String toSafeString(Object o) {
        return o == null ? "" : o.toString();
    }

    /** 显示用: null 和文字 "null" 显示为空 */
    public static String toDisplayText(String s) {
        return isNull(s) ? "" : s;
    }

    /** 去掉首尾空白, null 为 "" */
    public static String normalize(String s) {
        return s == null ? "" : s.trim();
    }

    public static int length(String s) {
        return s == null ? 0 : s.length();
    }

    public static int getLength(String s) {
        return length(s);
    }

    /** URL 编码(UTF-8), null 为 "" */
    public static String encode(String s) {
        try {
            return URLEncoder.encode(nullToEmpty(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a required charset on every Java platform, so this branch returns the
            // unencoded text only in theory.
            return nullToEmpty(s);
        }
    }

    /**
     * 手机号规范化: 去掉空格和短横线, 去掉中国区号前缀 +86 / 0086 (11 位号码前的 86).
     */
    public static String normalizeMobile(String mobile) {
        if (mobile == null) {
            return "";
        }
        // "+86 138-0013-8000" loses its spaces and dashes to give "+8613800138000", then the +86
        // prefix, to give "13800138000".
        String m = mobile.trim().replace(" ", "").replace("-", "");
        if (m.startsWith("+86")) {
            m = m.substring(3);
        } else if (m.startsWith("0086")) {
            m = m.substring(4);
        } else if (m.startsWith("86") && m.length() == 13) {
            m = m.substring(2);
        }
        return m;
    }

    public static String formatMobile(String mobile) {
        return normalizeMobile(mobile);
    }

    /** 从账号中取手机号(去掉区号前缀) */
    public static String getMobile(String account) {
        return normalizeMobile(account);
    }

    /** 请求中使用的账号: 去掉空白, null 为 "" */
    public static String formatAccount(String account) {
        // Only ordinary spaces inside the account are removed; trim handles other whitespace at
        // the ends.
        return account == null ? "" : account.trim().replace(" ", "");
    }

    /**
     * 时间格式化为 HH:mm, 如 "8:5" → "08:05"; 不是 时:分 形式时原样返回.
     */
    public static String formatTime(String time) {
        if (time == null) {
            return "";
        }
        String[] parts = time.trim().split(":");
        // "0830" has no colon and comes back unchanged, untrimmed. " 8 : 5 " becomes "08:05", and
        // "8:5:30" also becomes "08:05" because anything after the minutes is dropped.
        if (parts.length < 2) {
            return time;
        }
        try {
            int h = Integer.parseInt(parts[0].trim());
            int m = Integer.parseInt(parts[1].trim());
            return String.format(java.util.Locale.US, "%02d:%02d", h, m);
        } catch (NumberFormatException e) {
            return time;
        }
    }
}
