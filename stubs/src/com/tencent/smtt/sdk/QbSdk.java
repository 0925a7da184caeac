// Stand-in for the Tencent X5 web SDK (com.tencent.tbs:tbssdk). The real QbSdk downloads the X5
// core from Tencent's servers (TbsDownloader); here there is no X5 core and no network: the
// stand-in WebView always runs on the system android.webkit.WebView.
package com.tencent.smtt.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class QbSdk {
    private static final Map<String, Object> tbsSettings = new HashMap<>();

    public interface PreInitCallback {
        void onCoreInitFinished();

        /** @param isX5Core true when the X5 core is in use, false when the system WebView is. */
        void onViewInitFinished(boolean isX5Core);
    }

    /** Keeps the settings for the environment set up next (the system WebView needs none of them). */
    public static synchronized void initTbsSettings(Map<String, Object> settings) {
        if (settings != null) {
            tbsSettings.putAll(settings);
        }
    }

    /**
     * Sets up the web environment: the core is ready at once and there is no X5 core, so the
     * callback hears onCoreInitFinished and then onViewInitFinished(false).
     */
    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
