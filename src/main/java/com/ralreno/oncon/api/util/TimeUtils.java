package com.ralreno.oncon.api.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** Time values of the server: epoch milliseconds or dates like "2024-05-01 12:00:00". */
public class TimeUtils {

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyyMMddHHmmssSSS",
            "yyyyMMddHHmmss", "yyyy-MM-dd"};

    /** Milliseconds of a time value; 0 when it is empty or unreadable. */
    public static long getTimeMillis(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        String t = time.trim();
        if (TextUtils.isDigitsOnly(t) && t.length() <= 13) {
            long v = Long.parseLong(t);
            // ten digits are seconds
            return t.length() <= 10 ? v * 1000L : v;
        }
        for (String p : PATTERNS) {
            if (p.length() != t.length() && !(p.startsWith("yyyy-") && t.contains("-"))) {
                continue;
            }
            try {
                SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
                f.setLenient(false);
                return f.parse(t).getTime();
            } catch (Exception e) {
                // try the next pattern
            }
        }
        return 0;
    }
}
