// Stand-in for the Apache Weex SDK (com.taobao.weex): render strategy flag.
package com.taobao.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC,
    APPEND_ONCE
}
