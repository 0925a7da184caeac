package com.ralreno.oncon.widget.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * The app's X5 web view with JavaScript, DOM storage and file access on. fileChooserRequestCode is
 * the request code of the last file chooser opened for a page (1001 image/any, 1002 video), which
 * the hosting activity matches in onActivityResult.
 */
public class MyWebView extends WebView {
    public static int fileChooserRequestCode = 1001;

    public MyWebView(Context context) {
        super(context);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
    }
}
