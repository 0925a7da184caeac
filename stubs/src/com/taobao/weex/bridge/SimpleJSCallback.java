// Stand-in for the Apache Weex SDK (com.taobao.weex): the callback the host makes for a JS
// callback id. It hands the result, serialized as JSON the way the SDK does, to the instance.
package com.taobao.weex.bridge;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.WXSDKInstance;

public class SimpleJSCallback implements JSCallback {
    private final WXSDKInstance instance;
    private final String callbackId;

    public SimpleJSCallback(WXSDKInstance instance, String callbackId) {
        this.instance = instance;
        this.callbackId = callbackId;
    }

    public String getCallbackId() {
        return callbackId;
    }

    @Override
    public void invoke(Object data) {
        instance.fireCallback(callbackId, JSON.toJSONString(data));
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        invoke(data);
    }
}
