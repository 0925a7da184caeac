/*
 * Computes an MD5 digest of a byte array and renders bytes as lowercase hex, two characters per
 * byte.
 */
package com.ralreno.oncon.api.core.im.data;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digest helpers (used for hashed preference names and keys). */
public class MD5 {

    public static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String bytes2hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff turns the signed byte into 0..255, so byte -1 prints as "ff"
            // instead of a negative number.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
