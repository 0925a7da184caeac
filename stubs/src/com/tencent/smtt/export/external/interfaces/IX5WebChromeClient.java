// Stand-in for the Tencent X5 web SDK (com.tencent.tbs:tbssdk), whose X5 core comes only from
// Tencent's servers: here it only holds CustomViewCallback, the callback the app keeps to leave
// a page's full-screen (video) view.
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {

    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
