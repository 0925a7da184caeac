/*
 * Compares dotted version strings one segment at a time as integers, counting a missing segment as
 * 0, so "5.3" equals "5.3.0".
 */
package unnamed;

/**
 * 版本号比较，"5.3.10" 形式，逐段按数字比较。
 */
public class VersionUtil {

    /**
     * version 不低于 minVersion 时返回 true
     */
    public static boolean meetsVersion(String version, String minVersion) {
        return compare(version, minVersion) >= 0;
    }

    public static int compare(String v1, String v2) {
        // A null version gives no segments, so compare(null, "0.0") returns 0.
        String[] a = v1 == null ? new String[0] : v1.trim().split("\\.");
        String[] b = v2 == null ? new String[0] : v2.trim().split("\\.");
        int n = Math.max(a.length, b.length);
        for (int i = 0; i < n; i++) {
            int x = i < a.length ? toInt(a[i]) : 0;
            int y = i < b.length ? toInt(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Parses only a segment's leading digits: "10beta" gives 10, while "rc1" or "" gives 0. So
     * compare("5.3.10", "5.3.9") returns 1 because 10 > 9.
     */
    private static int toInt(String s) {
        int end = 0;
        while (end < s.length() && Character.isDigit(s.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(s.substring(0, end));
    }
}
