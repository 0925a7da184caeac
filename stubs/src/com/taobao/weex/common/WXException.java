// Stand-in for the Apache Weex SDK (com.taobao.weex): registration failure.
package com.taobao.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
