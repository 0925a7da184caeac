/*
 * Loads a page in a WebView with JavaScript on. The url extra wins, and the app extra's load URL
 * is used only when url is empty. Both the back key and the back button step through the WebView
 * history first and leave only when there is none; the WebView is destroyed with the activity.
 */
package com.ralreno.oncon.activity.appcenter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.PersonAppData;

/** A web app of the app center: its page (extra url, else the app's load URL) under its name. */
public class WebAppActivity extends Activity {
    public WebView webView;
    public PersonAppData app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appcenter_web_app);
        app = (PersonAppData) getIntent().getSerializableExtra("app");
        // The title comes from its own extra, not from the app's name.
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.page_title)).setText(title == null ? "" : title);
        findViewById(R.id.page_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url) && app != null) {
            url = app.app_load_url;
        }
        webView = findViewById(R.id.web_app_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // With neither URL the view stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
