package com.ralreno.onloc.common.util;

/** String checks of the location module. */
public class StringUtil {

    /** True for null, empty, blank or the text "null". */
    public static boolean isNull(String s) {
        return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
    }
}
