/*
 * Checks whether this app's package is signed by a certificate with a given SHA1 fingerprint.
 * verify reads the package's signatures from PackageManager and fingerprints each certificate with
 * sha1 as colon-separated uppercase hex. It then compares each fingerprint with the trimmed
 * expected value, ignoring case.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.ralreno.core.util.Log;

import java.security.MessageDigest;

/**
 * 签名校验: 取本应用签名证书的 SHA1 (形如 AA:BB:...), 与给定值比较.
 */
public class SignatureVerifier {
    public Context context;
    public String expectedSha1;

    public SignatureVerifier(Context context, String expectedSha1) {
        this.context = context;
        this.expectedSha1 = expectedSha1;
    }

    /**
     * True only when one of the package's signing certificates has the expected SHA1.
     */
    public boolean verify() {
        // A null or blank expected value fails at once without querying the package.
        if (expectedSha1 == null || expectedSha1.trim().length() == 0) {
            return false;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                return false;
            }
            for (Signature signature : info.signatures) {
                // One matching certificate is enough. For example, " aa:bb:… " matches "AA:BB:…"
                // because the expected value is trimmed and compared case-insensitively.
                if (expectedSha1.trim().equalsIgnoreCase(sha1(signature.toByteArray()))) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Lookup or digest errors are logged and count as no match.
            Log.error(e);
        }
        return false;
    }

    public static String sha1(byte[] cert) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA1").digest(cert);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            // Masking with 0xff turns the signed byte into 0–255, so -1 prints as FF.
            sb.append(String.format("%02X", digest[i] & 0xff));
        }
        return sb.toString();
    }
}
