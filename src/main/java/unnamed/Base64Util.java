/*
 * Encodes without line breaks and decodes with Android's Base64; null input gives an empty result.
 */
package unnamed;

import android.util.Base64;

/**
 * 标准 Base64（不换行）。
 */
public class Base64Util {

    public static String encode(byte[] data) {
        if (data == null) {
            return "";
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        if (text == null) {
            return new byte[0];
        }
        return Base64.decode(text, Base64.DEFAULT);
    }
}
