/*
 * Renders one Weex bundle full screen, with a back button and a message line. onCreate resolves
 * the bundle URL through readPath, creates a WXSDKInstance, registers this activity as its render
 * listener and starts an asynchronous render of that URL. The SDK then calls back onViewCreated,
 * onRenderSuccess or onException. When no URL is found, instance stays null, which is why every
 * lifecycle forward checks it first.
 */
package com.ralreno.oncon.weex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one Weex page. The bundle URL comes from the extra "path" (WeexSDK.openWeexActivity,
 * YXEvent.openWeexUrl) or from the intent data (YXEventModule.openURL, action
 * com.taobao.android.intent.action.WEEX).
 */
public class WeexViewActivity extends Activity implements IWXRenderListener {
    public WXSDKInstance instance;
    public String path;
    public FrameLayout container;
    public TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appcenter_simple_page);
        container = findViewById(R.id.page_content);
        messageView = findViewById(R.id.page_message);
        findViewById(R.id.page_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The URL is read before any rendering. An empty result leaves instance null and shows
        // only the no-path message.
        path = readPath(getIntent());
        ((TextView) findViewById(R.id.page_title)).setText(R.string.weex_page_title);
        if (TextUtils.isEmpty(path)) {
            messageView.setText(R.string.weex_page_no_path);
            return;
        }
        instance = new WXSDKInstance(this);
        instance.registerRenderListener(this);
        Map<String, Object> options = new HashMap<>();
        options.put("bundleUrl", path);
        // The URL stays on screen as the loading text until onRenderSuccess hides the line or
        // onException replaces it.
        messageView.setText(path);
        instance.renderByUrl(getPackageName(), path, options, null, WXRenderStrategy.APPEND_ASYNC);
    }

    /**
     * The "path" extra wins, and the intent's data URI, as a string, is used only when that extra
     * is missing or empty. Returns null for a null intent or when neither is set.
     */
    public static String readPath(Intent intent) {
        if (intent == null) {
            return null;
        }
        String p = intent.getStringExtra("path");
        if (TextUtils.isEmpty(p)) {
            Uri data = intent.getData();
            p = data == null ? null : data.toString();
        }
        return p;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (instance != null) {
            instance.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (instance != null) {
            instance.onActivityPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance != null) {
            instance.onActivityDestroy();
        }
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // Clears anything already in the container, so only the latest rendered root view is
        // shown.
        container.removeAllViews();
        container.addView(view);
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        messageView.setVisibility(View.GONE);
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        // Goes through WeexUtil.log, so with error code E the debug line under tag "weex" reads
        // "render:E" followed by the message.
        WeexUtil.log(msg, "render:" + errCode);
        messageView.setText(getString(R.string.weex_page_failed, path));
    }
}
