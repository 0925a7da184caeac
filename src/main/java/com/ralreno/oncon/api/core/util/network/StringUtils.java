/*
 * Null-to-empty helper for callers that need a non-null string to work with.
 */
package com.ralreno.oncon.api.core.util.network;

public class StringUtils {
    /**
     * null becomes "".
     */
    public static String repNull(String s) {
        return s == null ? "" : s;
    }
}
