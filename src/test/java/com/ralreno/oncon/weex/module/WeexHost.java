package com.ralreno.oncon.weex.module;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.ralreno.oncon.weex.WeexViewActivity;
import com.taobao.weex.bridge.WXModuleManager;

import org.robolectric.Robolectric;

import unnamed.UserSession;

/** A Weex page as the host opens it (WeexViewActivity; the app's start ran WeexSDK.init) and JS calls into its modules. */
final class WeexHost {
    final WeexViewActivity page;
    private int nextCallback;

    WeexHost(String mobile) {
        UserSession session = UserSession.create();
        session.setMobile(mobile);
        page = Robolectric.buildActivity(WeexViewActivity.class,
                new Intent().putExtra("path", "http://127.0.0.1/weexApp/todo/index.js")).setup().get();
    }

    /** requireModule(module).method(args..., callback): returns the callback's JSON answer. */
    Object call(String module, String method, String... args) {
        String cb = "cb" + (++nextCallback);
        JSONArray a = new JSONArray(new java.util.ArrayList<>(java.util.Arrays.asList(args)));
        a.add(cb);
        WXModuleManager.callModuleMethod(page.instance.getInstanceId(), module, method, a);
        shadowOf(Looper.getMainLooper()).idle();
        return result();
    }

    /** The latest call's callback answer (null while there is none). */
    Object result() {
        String res = page.instance.getCallbackResult("cb" + nextCallback);
        return res == null ? null : JSON.parse(res);
    }

    /** A synchronous method: its return value. */
    Object callSync(String module, String method) {
        return WXModuleManager.callModuleMethod(page.instance.getInstanceId(), module, method, new JSONArray());
    }
}
