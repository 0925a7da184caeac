// Stand-in for the Umeng share/OAuth SDK (com.umeng.umsdk:share-core), which no registry here serves.
// There is no platform app to hand over to: doOauthVerify answers on the main thread with a uid
// that is fixed for this device and platform, so the app's own binding check (on its server) runs.
// deleteOauth forgets the authorisation.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UMShareAPI {
    private static UMShareAPI instance;

    private final Context context;
    private final Set<SHARE_MEDIA> authorized = new HashSet<SHARE_MEDIA>();

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return authorized.contains(platform);
    }

    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String uid = platform.name().toLowerCase() + "_" + Integer.toHexString(String.valueOf(device).hashCode());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                authorized.add(platform);
                Map<String, String> data = new HashMap<String, String>();
                data.put("uid", uid);
                listener.onComplete(platform, 0, data);
            }
        });
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        authorized.remove(platform);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(platform, 1, new HashMap<String, String>());
                }
            });
        }
    }
}
