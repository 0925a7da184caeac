/*
 * Decodes standard-alphabet Base64 text with the JDK decoder, turning null or malformed input into
 * IOException instead of an unchecked exception.
 */
package com.ralreno.onloc.common.util;

import java.io.IOException;

/**
 * Base64 解码（标准字母表，忽略空白；格式错误时抛出 IOException）
 */
public class Base64 {

    public static byte[] decode(String s) throws IOException {
        if (s == null) {
            throw new IOException("Base64 input is null");
        }
        StringBuilder clean = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // The JDK basic decoder rejects any whitespace, so spaces and line breaks are dropped
            // before decoding.
            if (!Character.isWhitespace(c)) {
                clean.append(c);
            }
        }
        try {
            return java.util.Base64.getDecoder().decode(clean.toString());
        } catch (IllegalArgumentException e) {
            throw new IOException("Bad Base64 input", e);
        }
    }
}
