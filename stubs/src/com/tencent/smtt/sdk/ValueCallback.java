// Stand-in for the Tencent X5 web SDK (com.tencent.tbs:tbssdk): the callback a page's file chooser
// is answered through; the stand-in WebView hands the value on to android.webkit.ValueCallback.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
