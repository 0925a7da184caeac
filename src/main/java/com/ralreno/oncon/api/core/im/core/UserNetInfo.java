/*
 * Answers whether a network is connected and whether it is Wi-Fi, through a lazily created shared
 * instance; init must run first, because both queries read the static context it sets and report
 * no connection until then.
 */
package com.ralreno.oncon.api.core.im.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * IM 用的网络信息: 保存应用 Context, 取当前网络是否可用与类型.
 */
public class UserNetInfo {
    public static Context context;

    private static UserNetInfo instance;

    public static synchronized UserNetInfo getInstance() {
        if (instance == null) {
            instance = new UserNetInfo();
        }
        return instance;
    }

    public void init(Context ctx) {
        // Prefers the application context, falling back to ctx when getApplicationContext returns
        // null.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    private NetworkInfo activeNetwork() {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /** "wifi" / "mobile" / "none" */
    public String getNetType() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected network type other than Wi-Fi is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
