/*
 * Encrypts and decrypts text with AES in CBC mode and PKCS5 padding. The key is built by
 * ParamCipher.keySpec and the IV from a string. Ciphertext is exchanged as Base64 with no line
 * breaks, and plaintext as UTF-8.
 */
package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/** AES/CBC/PKCS5 with a text key and IV (each cut or zero-padded to 16 bytes), Base64 text. "" on failure. */
public class IvCipher {

    private static byte[] run(int mode, byte[] data, String key, String iv) throws Exception {
        byte[] ivRaw = new byte[16];
        // A null iv counts as empty. A 20-byte iv keeps only its first 16 bytes.
        byte[] given = (iv == null ? "" : iv).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(given, 0, ivRaw, 0, Math.min(given.length, 16));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, ParamCipher.keySpec(key), new IvParameterSpec(ivRaw));
        return cipher.doFinal(data);
    }

    public static String encrypt(String text, String key, String iv) {
        try {
            return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), key, iv),
                    Base64.NO_WRAP);
        } catch (Exception e) {
            // Any exception, such as a null text, ends here. The result is indistinguishable from
            // a real empty output.
            return "";
        }
    }

    public static String decrypt(String text, String key, String iv) {
        try {
            return new String(run(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.NO_WRAP), key, iv),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Bad Base64, null text or a failed padding check after a wrong key or IV all return
            // "".
            return "";
        }
    }
}
