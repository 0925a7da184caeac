// Stand-in for the Apache Weex SDK (com.taobao.weex): one page instance. There is no JS engine
// here, so rendering a bundle reports an exception to the render listener; module calls go
// through WXModuleManager.callModuleMethod and callback results are kept per callback id.
package com.taobao.weex;

import android.content.Context;
import android.view.View;

import com.taobao.weex.bridge.WXModuleManager;
import com.taobao.weex.common.WXRenderStrategy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class WXSDKInstance {
    private static final AtomicInteger nextId = new AtomicInteger(1);
    private static final Map<String, WXSDKInstance> instances = new ConcurrentHashMap<>();

    private final Context context;
    private final String instanceId;
    private IWXRenderListener renderListener;
    private String bundleUrl;
    private final Map<String, String> callbackResults = new ConcurrentHashMap<>();

    public WXSDKInstance(Context context) {
        this.context = context;
        this.instanceId = String.valueOf(nextId.getAndIncrement());
        instances.put(instanceId, this);
    }

    public static WXSDKInstance getInstance(String instanceId) {
        return instanceId == null ? null : instances.get(instanceId);
    }

    public Context getContext() {
        return context;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getBundleUrl() {
        return bundleUrl;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        this.renderListener = listener;
    }

    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        this.bundleUrl = url;
        if (renderListener != null) {
            renderListener.onException(this, "-1", "no JS engine in the Weex stand-in: " + url);
        }
    }

    /** Result of a module callback, as JSON, by callback id; null until the module answers. */
    public String getCallbackResult(String callbackId) {
        return callbackResults.get(callbackId);
    }

    public void fireCallback(String callbackId, String json) {
        callbackResults.put(callbackId, json == null ? "null" : json);
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
        WXModuleManager.destroyInstanceModules(instanceId);
        instances.remove(instanceId);
    }
}
