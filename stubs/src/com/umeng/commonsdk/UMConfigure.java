// Stand-in for the Umeng common SDK (com.umeng.umsdk:common), which no registry here serves.
// It only remembers the configuration it is given.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static boolean logEnabled = false;
    public static boolean policyGranted = false;
    public static boolean initialized = false;
    public static String appKey;
    public static String channel;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void preInit(Context context, String key, String channelName) {
        appKey = key;
        channel = channelName;
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
        policyGranted = granted;
    }

    public static void init(Context context, int deviceType, String pushSecret) {
        initialized = policyGranted;
    }
}
