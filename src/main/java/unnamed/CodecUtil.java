/*
 * Two static byte helpers: encode gives unwrapped, URL-safe Base64 text, and digest gives the
 * SHA-1 hash.
 */
package unnamed;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 编码工具：Base64 编码（用作配置键）和 SHA-1 摘要。
 */
public class CodecUtil {

    public static String encode(byte[] data) {
        // Null input yields an empty string instead of an exception.
        if (data == null) {
            return "";
        }
        return Base64.encodeToString(data, Base64.NO_WRAP | Base64.URL_SAFE);
    }

    public static byte[] digest(byte[] data) {
        try {
            // Null is hashed as zero bytes. Every Java platform must provide SHA-1, so the catch
            // only turns the checked exception into an unchecked one.
            return MessageDigest.getInstance("SHA-1").digest(data == null ? new byte[0] : data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
