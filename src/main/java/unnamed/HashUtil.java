/*
 * MD5 digest of a byte array, and lowercase hex formatting of bytes.
 */
package unnamed;

import java.security.MessageDigest;

/**
 * 摘要工具: MD5 摘要与十六进制字符串.
 */
public class HashUtil {

    public static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            // Checked lookup errors are rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking makes negative bytes print positive, e.g. -1 prints as "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
