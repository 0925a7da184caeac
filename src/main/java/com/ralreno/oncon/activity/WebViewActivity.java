/*
 * Generic web page screen. onCreate reads the address, title, enterprise code and follow-up screen
 * from the intent, and appends the code to the address when both are present. It wires a
 * WebViewChromeClient that shares the title bar, progress bar, loading image and fullscreen
 * container. Back leaves fullscreen first, then steps back through web history, and only then
 * closes the page through closePage. onActivityResult hands file-chooser picks back to the chrome
 * client's pending callback.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.oncon.widget.WebViewUI;
import com.ralreno.oncon.widget.webview.MyWebView;

import java.io.File;

import unnamed.AppSessionManager;
import unnamed.DeviceInfo;
import unnamed.WebViewChromeClient;

/**
 * 网页界面. extras: url 地址, title 默认标题, manageentercode 企业编码(追加到地址),
 * nextActivity 关闭网页后打开的界面(类名, 或 "main_activity" 表示主界面).
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Reserved nextActivity value: closePage builds the main screen intent through
     * AppSessionManager instead of loading a class by name.
     */
    public static final String MAIN_ACTIVITY_KEY = "main_activity";

    public TitleView titleView;
    public WebViewUI webView;
    public ProgressBar progressBar;
    public ImageView loadingImage;
    public FrameLayout customViewContainer;
    public View contentLayout;
    public WebViewChromeClient chromeClient;
    /**
     * Holds the address actually loaded, after any entercode parameter has been appended.
     */
    public String url;
    public String nextActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        titleView = (TitleView) findViewById(R.id.title);
        webView = (WebViewUI) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        loadingImage = (ImageView) findViewById(R.id.loading_image);
        customViewContainer = (FrameLayout) findViewById(R.id.video_container);
        contentLayout = findViewById(R.id.content_layout);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        nextActivity = intent.getStringExtra("nextActivity");
        String title = intent.getStringExtra("title");
        String enterCode = intent.getStringExtra("manageentercode");
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(enterCode)) {
            // Uses "&" when the address already has a query, otherwise "?". E.g. "page?a=1" with
            // code "X Y" becomes "page?a=1&entercode=X%20Y".
            url = url + (url.contains("?") ? "&" : "?") + "entercode=" + Uri.encode(enterCode);
        }

        chromeClient = new WebViewChromeClient(this, webView, progressBar, loadingImage);
        chromeClient.titleView = titleView;
        // A missing title becomes an empty string. The title bar shows it at once, before any page
        // has loaded.
        chromeClient.defaultTitle = title == null ? "" : title;
        chromeClient.setCustomViewContainer(customViewContainer);
        chromeClient.setContentView(contentLayout);
        titleView.setTitle(chromeClient.defaultTitle);
        webView.setWebChromeClient(chromeClient);
        // Without an address nothing is loaded, and the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            Log.d("WebViewActivity", "load " + url);
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the left title button is handled here; super.onClick is not called, so other clicks
        // do nothing.
        if (v.getId() == R.id.common_title_TV_left) {
            closePage();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The check order matters: a playing fullscreen video is closed first, and only then
            // is web history used.
            if (chromeClient != null && chromeClient.exitFullscreen()) {
                return true;
            }
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            closePage();
            // Back is always consumed, so leaving by back also goes through closePage and its
            // nextActivity chaining.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 关闭网页; 有 nextActivity 时先打开它, 并带上其余的 extras.
     */
    public void closePage() {
        if (!TextUtils.isEmpty(nextActivity)) {
            Intent next = null;
            if (MAIN_ACTIVITY_KEY.equals(nextActivity)) {
                next = AppSessionManager.buildMainIntent(this);
            } else {
                try {
                    next = new Intent(this, Class.forName(nextActivity));
                } catch (ClassNotFoundException e) {
                    // An unknown class name is only logged; next stays null, and the page still
                    // finishes.
                    Log.e(e);
                }
            }
            if (next != null) {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    // These three keys are dropped so the next screen gets only the remaining
                    // extras; manageentercode, for example, still passes through.
                    extras.remove("url");
                    extras.remove("title");
                    extras.remove("nextActivity");
                    next.putExtras(extras);
                }
                startActivity(next);
            }
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for MyWebView.fileChooserRequestCode are handled, and only while a chrome
        // client exists.
        if (chromeClient == null || requestCode != MyWebView.fileChooserRequestCode) {
            return;
        }
        Uri[] uris = null;
        if (resultCode == RESULT_OK && data != null) {
            // Multi-select results arrive as ClipData, and a single pick arrives in getData;
            // ClipData is checked first.
            if (data.getClipData() != null) {
                uris = new Uri[data.getClipData().getItemCount()];
                for (int i = 0; i < uris.length; i++) {
                    uris[i] = data.getClipData().getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                uris = new Uri[]{data.getData()};
            }
        }
        // A camera capture returns OK without a URI, so the newest non-empty capture file is used
        // instead. A cancelled result leaves uris null.
        if (resultCode == RESULT_OK && uris == null) {
            Uri captured = capturedFile();
            uris = captured == null ? null : new Uri[]{captured};
        }
        // Only one pending callback is answered, the array form first, and it is then cleared so a
        // later result cannot reach it. The array form gets every URI, or null on cancel; the
        // single form gets only the first.
        if (chromeClient.uploadMessageArray != null) {
            chromeClient.uploadMessageArray.onReceiveValue(uris);
            chromeClient.uploadMessageArray = null;
        } else if (chromeClient.uploadMessage != null) {
            chromeClient.uploadMessage.onReceiveValue(uris != null && uris.length > 0 ? uris[0] : null);
            chromeClient.uploadMessage = null;
        }
    }

    /** 相机把拍照/录像写入 EXTRA_OUTPUT 指定的文件, 不回传数据: 取其中最近写入的一个 */
    private Uri capturedFile() {
        File captured = null;
        // Checks both the photo path and the video path; a null path is skipped.
        for (String path : new String[]{chromeClient.cameraImagePath, chromeClient.videoPath}) {
            File file = path == null ? null : new File(path);
            // A length of 0 also covers a missing file, since File.length returns 0 then. E.g. a
            // photo written at time 100 and a video at 200 picks the video.
            if (file != null && file.length() > 0 && (captured == null || file.lastModified() > captured.lastModified())) {
                captured = file;
            }
        }
        return captured == null ? null : DeviceInfo.getFileUri(this, captured.getPath());
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The web view is destroyed before super.onDestroy.
            webView.destroy();
        }
        super.onDestroy();
    }
}
