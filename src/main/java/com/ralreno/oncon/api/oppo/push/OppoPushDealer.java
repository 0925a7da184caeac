/*
 * Lazily created singleton that decides whether the device may use OPPO push and reports
 * registration to a ThirdPushCoreListener. isEnabled checks the manufacturer first, then looks for
 * either vendor service package. register clears the token and, if a listener was set beforehand,
 * reports failure with code "-1". Both register and unregister only reset the token, and nothing
 * else assigns it, so getToken returns the empty string in every case.
 */
package com.ralreno.oncon.api.oppo.push;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ralreno.oncon.api.core.im.core.ThirdIMCore;

/**
 * OPPO push registration. It is used only on OPPO devices with the vendor push service
 * installed; without the vendor SDK no token can be obtained, so registering reports failure.
 */
public class OppoPushDealer {

    private static final String[] SERVICE_PACKAGES = {"com.coloros.mcs", "com.heytap.mcs"};
    private static OppoPushDealer instance;

    private ThirdIMCore.ThirdPushCoreListener listener;
    private String token = "";

    public static synchronized OppoPushDealer getInstance() {
        if (instance == null) {
            instance = new OppoPushDealer();
        }
        return instance;
    }

    public boolean isEnabled(Context context) {
        // Any of three manufacturer names passes, compared ignoring case. Any other brand returns
        // false before the package manager is queried.
        if (!"oppo".equalsIgnoreCase(Build.MANUFACTURER) && !"oneplus".equalsIgnoreCase(Build.MANUFACTURER)
                && !"realme".equalsIgnoreCase(Build.MANUFACTURER)) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        // Either package being installed is enough. A NameNotFoundException only moves on to the
        // next name, so false means neither package was found.
        for (String p : SERVICE_PACKAGES) {
            try {
                pm.getPackageInfo(p, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // try the next one
            }
        }
        return false;
    }

    public void setThirdPushCoreListener(ThirdIMCore.ThirdPushCoreListener listener) {
        this.listener = listener;
    }

    public void register(Context context) {
        token = "";
        // The listener must be set before register is called, otherwise the failure goes
        // unreported.
        if (listener != null) {
            listener.onRegistered(false, "-1", "OPPO push SDK not present");
        }
    }

    public void unregister() {
        token = "";
    }

    public String getToken() {
        return token;
    }
}
