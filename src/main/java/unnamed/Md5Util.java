package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 摘要，以及手势密码的可逆保存形式
 */
public class Md5Util {

    /**
     * Lower-case hex MD5 of the UTF-8 text; "" for null.
     */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Stored form of a lock pattern: Base64 of its bytes, each xor-ed with the MD5 of the bytes'
     * position mask, so decrypt gives the pattern back.
     */
    public static String encrypt(String text) {
        if (text == null) {
            return "";
        }
        return Base64.encodeToString(xor(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decrypt(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        try {
            return new String(xor(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] xor(byte[] data) {
        byte[] mask = encode("lock_pattern").getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ mask[i % mask.length]);
        }
        return out;
    }
}
