// Stand-in for the Apache Weex SDK (com.taobao.weex): the callback a JS caller passes to a
// module method.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
