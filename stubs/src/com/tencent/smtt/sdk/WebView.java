// Stand-in for the Tencent X5 web SDK (com.tencent.tbs:tbssdk). Like the X5 WebView it is a
// FrameLayout holding the view that shows the page; with no X5 core that is always the system
// android.webkit.WebView, so pages load and JavaScript bridges work through Android's own WebView.
// The X5 WebChromeClient set on it is called from an android.webkit.WebChromeClient adapter.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;

/**
 * Builds a system android.webkit.WebView that fills this FrameLayout and hands settings, URL
 * loading, back history, JavaScript interfaces and destroy straight to it. An X5 WebChromeClient
 * is reached only through ChromeClientAdapter, which rewraps the system callbacks it overrides
 * (custom views, permission and geolocation prompts, console messages, file choosers) in the X5
 * types and passes this view as the owner.
 */
public class WebView extends FrameLayout {
    private final android.webkit.WebView systemWebView;
    private final WebSettings settings;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        systemWebView = new android.webkit.WebView(context);
        // As in X5, links the page opens load in this view rather than in a browser.
        systemWebView.setWebViewClient(new android.webkit.WebViewClient());
        settings = new WebSettings(systemWebView.getSettings());
        addView(systemWebView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void setWebChromeClient(WebChromeClient client) {
        systemWebView.setWebChromeClient(client == null ? null : new ChromeClientAdapter(this, client));
    }

    public void loadUrl(String url) {
        systemWebView.loadUrl(url);
    }

    public String getUrl() {
        return systemWebView.getUrl();
    }

    public boolean canGoBack() {
        return systemWebView.canGoBack();
    }

    public void goBack() {
        systemWebView.goBack();
    }

    public void addJavascriptInterface(Object object, String name) {
        systemWebView.addJavascriptInterface(object, name);
    }

    /** Takes the system WebView out of this view and frees it; the view is not used after this. */
    public void destroy() {
        removeView(systemWebView);
        systemWebView.destroy();
    }

    /** Hands the system WebView's chrome callbacks on to the X5 WebChromeClient. */
    private static class ChromeClientAdapter extends android.webkit.WebChromeClient {
        private final WebView owner;
        private final WebChromeClient client;

        ChromeClientAdapter(WebView owner, WebChromeClient client) {
            this.owner = owner;
            this.client = client;
        }

        @Override
        public void onProgressChanged(android.webkit.WebView view, int newProgress) {
            client.onProgressChanged(owner, newProgress);
        }

        @Override
        public void onReceivedTitle(android.webkit.WebView view, String title) {
            client.onReceivedTitle(owner, title);
        }

        @Override
        public void onCloseWindow(android.webkit.WebView window) {
            client.onCloseWindow(owner);
        }

        @Override
        public void onShowCustomView(View view, final CustomViewCallback callback) {
            client.onShowCustomView(view, customViewCallback(callback));
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            client.onShowCustomView(view, requestedOrientation, customViewCallback(callback));
        }

        @Override
        public void onHideCustomView() {
            client.onHideCustomView();
        }

        @Override
        public void onPermissionRequest(final android.webkit.PermissionRequest request) {
            client.onPermissionRequest(new PermissionRequest() {
                @Override
                public String[] getResources() {
                    return request.getResources();
                }

                @Override
                public void grant(String[] resources) {
                    request.grant(resources);
                }

                @Override
                public void deny() {
                    request.deny();
                }
            });
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       final GeolocationPermissions.Callback callback) {
            client.onGeolocationPermissionsShowPrompt(origin, callback::invoke);
        }

        @Override
        public boolean onConsoleMessage(android.webkit.ConsoleMessage message) {
            ConsoleMessage.MessageLevel level = message.messageLevel() == null ? ConsoleMessage.MessageLevel.LOG
                    : ConsoleMessage.MessageLevel.valueOf(message.messageLevel().name());
            return client.onConsoleMessage(new ConsoleMessage(message.message(), message.sourceId(),
                    message.lineNumber(), level));
        }

        @Override
        public boolean onShowFileChooser(android.webkit.WebView webView,
                                         final android.webkit.ValueCallback<Uri[]> filePathCallback,
                                         final FileChooserParams params) {
            WebChromeClient.FileChooserParams x5Params = new WebChromeClient.FileChooserParams() {
                @Override
                public int getMode() {
                    return params.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE
                            ? WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE
                            : WebChromeClient.FileChooserParams.MODE_OPEN;
                }

                @Override
                public String[] getAcceptTypes() {
                    return params.getAcceptTypes();
                }

                @Override
                public boolean isCaptureEnabled() {
                    return params.isCaptureEnabled();
                }
            };
            return client.onShowFileChooser(owner, filePathCallback::onReceiveValue, x5Params);
        }

        private static IX5WebChromeClient.CustomViewCallback customViewCallback(
                final android.webkit.WebChromeClient.CustomViewCallback callback) {
            return callback == null ? null : callback::onCustomViewHidden;
        }
    }
}
