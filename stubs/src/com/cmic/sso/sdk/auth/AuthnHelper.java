// Stand-in for the China Mobile one-key login SDK (com.cmic.sso.sdk), which no registry serves.
// There is no carrier gateway here, so no authorisation page is shown. loginAuth answers on a
// worker thread with result code 103000 and a one-time token that carries this device's number
// (TelephonyManager), "STANDIN-<number>-<nonce>"; the app's server reads it (onekey_login) and
// decides. Without a number it answers 200010.
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cmic.sso.sdk.AuthThemeConfig;

import org.json.JSONObject;

import java.util.UUID;

public class AuthnHelper {
    private static AuthnHelper instance;

    public Context context;
    public AuthThemeConfig themeConfig;
    public LoginPageInListener pageInListener;

    private AuthnHelper(Context context) {
        this.context = context;
    }

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper(context);
        }
        instance.context = context;
        return instance;
    }

    public void setPageInListener(LoginPageInListener listener) {
        this.pageInListener = listener;
    }

    public void setAuthThemeConfig(AuthThemeConfig config) {
        this.themeConfig = config;
    }

    public void quitAuthActivity() {
    }

    public void loginAuth(final String appId, final String appKey, final TokenListener listener, final int requestCode) {
        if (listener == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result = new JSONObject();
                String number = null;
                try {
                    number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
                } catch (RuntimeException noPhoneOrPermission) {
                }
                try {
                    if (TextUtils.isEmpty(number)) {
                        result.put("resultCode", "200010");
                        result.put("resultDesc", "No mobile number on this device");
                    } else {
                        result.put("resultCode", "103000");
                        result.put("token", "STANDIN-" + number + "-" + UUID.randomUUID().toString().replace("-", ""));
                    }
                    result.put("authType", "standin");
                    result.put("appid", appId == null ? "" : appId);
                } catch (Exception ignored) {
                }
                listener.onGetTokenComplete(requestCode, result);
            }
        }).start();
    }
}
