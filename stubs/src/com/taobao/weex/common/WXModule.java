// Stand-in for the Apache Weex SDK (com.taobao.weex): base class of the JS-callable modules.
// The host sets mWXSDKInstance before calling a method.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
