package com.ralreno.oncon.api.vivo.push;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ralreno.oncon.api.core.im.core.ThirdIMCore;

/**
 * vivo push registration. It is used only on vivo devices with the vendor push service
 * installed; without the vendor SDK no token can be obtained, so registering reports failure.
 */
public class VivoPushDealer {

    private static final String SERVICE_PACKAGE = "com.vivo.pushservice";
    private static VivoPushDealer instance;

    private ThirdIMCore.ThirdPushCoreListener listener;
    private String token = "";

    public static synchronized VivoPushDealer getInstance() {
        if (instance == null) {
            instance = new VivoPushDealer();
        }
        return instance;
    }

    public boolean isEnabled(Context context) {
        if (!"vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setThirdPushCoreListener(ThirdIMCore.ThirdPushCoreListener listener) {
        this.listener = listener;
    }

    public void register() {
        token = "";
        if (listener != null) {
            listener.onRegistered(false, "-1", "vivo push SDK not present");
        }
    }

    public void unregister() {
        token = "";
    }

    public String getToken() {
        return token;
    }
}
