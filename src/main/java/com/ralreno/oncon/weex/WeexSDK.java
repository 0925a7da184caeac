/*
 * Lazily created shared helper that initializes the Weex engine once and registers the app's five
 * JS modules under fixed names. It also opens WeexViewActivity for a bundle URL.
 */
package com.ralreno.oncon.weex;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.weex.module.YXCacheData;
import com.ralreno.oncon.weex.module.YXDB;
import com.ralreno.oncon.weex.module.YXDevice;
import com.ralreno.oncon.weex.module.YXEvent;
import com.ralreno.oncon.weex.module.YXEventModule;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;

/**
 * Weex 宿主: 初始化引擎并注册应用的 JS 模块; 打开 Weex 页面.
 */
public class WeexSDK {
    private static WeexSDK instance;

    public static synchronized WeexSDK getInstance() {
        if (instance == null) {
            instance = new WeexSDK();
        }
        return instance;
    }

    public void init(Application application) {
        // Returns early once the engine is up, so modules are registered only on the first
        // successful call.
        if (WXSDKEngine.isInitialized()) {
            return;
        }
        try {
            // Initialization comes first because modules are registered with the running engine.
            WXSDKEngine.initialize(application, new InitConfig.Builder().build());
            WXSDKEngine.registerModule("YXCacheData", YXCacheData.class);
            WXSDKEngine.registerModule("YXDB", YXDB.class);
            WXSDKEngine.registerModule("YXDevice", YXDevice.class);
            WXSDKEngine.registerModule("YXEvent", YXEvent.class);
            // Pages look modules up by these names, so renaming one breaks every page that uses
            // it.
            WXSDKEngine.registerModule("event", YXEventModule.class);
        } catch (Throwable t) {
            // A throw here is only logged, and any modules after the failing step stay
            // unregistered.
            Log.error(t);
        }
    }

    /**
     * 打开 Weex 页面, url 为 bundle 地址.
     */
    public void openWeexActivity(String url) {
        Context context = MyApplication.getInstance();
        Intent intent = new Intent(context, WeexViewActivity.class);
        // The bundle address goes in the "path" extra.
        intent.putExtra("path", url);
        // Needed because the application context, not an activity, starts the page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
