// Stand-in for the Xiaomi push SDK client (com.xiaomi.mipush.sdk.MiPushClient), which no registry
// serves. There is no Xiaomi push
// service here, so registering yields no token and nothing is reported.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    private static String registeredAppId;

    public static void registerPush(Context context, String appId, String appKey) {
        registeredAppId = appId;
    }

    public static void unregisterPush(Context context) {
        registeredAppId = null;
    }

    public static String getRegisteredAppId() {
        return registeredAppId;
    }
}
