package unnamed;

import javax.crypto.Cipher;

/** AES (ECB, PKCS5) on bytes with the gateway's secure key, used for "encryption2.0:" bodies. */
public class SecureCipher {

    public static byte[] encrypt(byte[] data, String key) throws Exception {
        return ParamCipher.crypt(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decrypt(byte[] data, String key) throws Exception {
        return ParamCipher.crypt(Cipher.DECRYPT_MODE, data, key);
    }
}
