/*
 * Opens a URL from a Weex script on the UI thread. mailto, tel and sms links go to the system
 * through a generic view intent. Anything else is sent as a Weex page intent confined to this
 * app's package, with the current instance id attached. Empty input does nothing, and errors are
 * logged rather than thrown.
 */
package com.ralreno.oncon.weex.module;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXLogUtils;

public class YXEventModule extends WXModule {

    public static final String TAG = "YXEventModule";

    @JSMethod(uiThread = true)
    public void openURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Each special scheme returns after its attempt, so it never reaches the Weex route even
        // when no app can handle it.
        if (url.startsWith("mailto:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                mWXSDKInstance.getContext().startActivity(intent);
            } catch (Exception e) {
                Log.error(e);
            }
            return;
        }
        if (url.startsWith("tel:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                mWXSDKInstance.getContext().startActivity(intent);
            } catch (Exception e) {
                Log.error(e);
            }
            return;
        }
        if (url.startsWith("sms:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                mWXSDKInstance.getContext().startActivity(intent);
            } catch (Exception e) {
                Log.error(e);
            }
            return;
        }
        try {
            if (!TextUtils.isEmpty(url)) {

                Uri uri = Uri.parse(url);

                String scheme = uri.getScheme();
                Uri.Builder uriBuilder = uri.buildUpon();
                // A URL with no scheme is given http before launching.
                if (TextUtils.isEmpty(scheme)) {
                    uriBuilder.scheme("http");
                }

                Intent intent = new Intent("com.taobao.android.intent.action.WEEX",
                        uriBuilder.build());
                // setPackage keeps the intent inside this app, and only activities whose filter
                // lists this category can receive it.
                intent.setPackage(mWXSDKInstance.getContext().getPackageName());
                intent.addCategory(YXNavigatorModule.WEEX);
                intent.putExtra("instanceId", mWXSDKInstance.getInstanceId());
                mWXSDKInstance.getContext().startActivity(intent);
            }
        } catch (Exception e) {
            WXLogUtils.eTag(TAG, e);
        }
    }
}
