/*
 * Builds request signatures and digests. The map variant sorts the keys, joins non-null pairs as
 * key=value with '&', appends the body, and hex-encodes the HMAC-SHA256 of the result. md5
 * hex-encodes a UTF-8 MD5 digest, and the four-string variant only concatenates.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Request signatures: sorted key=value pairs plus body, HMAC-SHA256 with the client secret, hex. */
public class SignUtil {

    public static String sign(Map<String, Object> params, String secret, String body) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap puts keys in natural order, so the caller's map order does not matter. For
        // example, {b=2, a=1, c=null} with body X signs "a=1&b=2X": the null pair is skipped and
        // the body follows with no separator.
        for (Map.Entry<String, Object> e : new TreeMap<>(params).entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        if (body != null) {
            sb.append(body);
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((secret == null ? "" : secret).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return ParamCipher.toHex(mac.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    /** The text the mSpace signature is hashed from: device id, number, password and key in a row. */
    public static String sign(String deviceId, String number, String password, String key) {
        return deviceId + number + password + key;
    }

    /**
     * A null text throws inside the try, so it also gives "".
     */
    public static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return ParamCipher.toHex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }
}
