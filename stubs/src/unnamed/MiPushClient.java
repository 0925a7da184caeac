// Stand-in for the Xiaomi push SDK client (com.xiaomi.mipush.sdk.MiPushClient, obfuscated names
// kept: d = registerPush, I = unregisterPush), which no registry serves. There is no Xiaomi push
// service here, so registering yields no token and nothing is reported.
package unnamed;

import android.content.Context;

public class MiPushClient {

    private static String registeredAppId;

    /** registerPush */
    public static void d(Context context, String appId, String appKey) {
        registeredAppId = appId;
    }

    /** unregisterPush */
    public static void I(Context context) {
        registeredAppId = null;
    }

    public static String getRegisteredAppId() {
        return registeredAppId;
    }
}
