package com.ralreno.oncon.widget;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.ralreno.core.util.js.GetRecord;
import com.ralreno.oncon.widget.webview.MyWebView;

/**
 * The web page view of WebViewActivity: a MyWebView with the two JavaScript bridges the chrome
 * client installs, "JSApi" (page settings such as hiding the share button) and "Native" (closing
 * the page, recording audio). skipProgressUrl is a page whose loading shows no progress.
 */
public class WebViewUI extends MyWebView {
    public final JsApi jsApiObject = new JsApi();
    public final NativeApi nativeObject = new NativeApi();
    public String skipProgressUrl;

    public WebViewUI(Context context) {
        super(context);
    }

    public WebViewUI(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JsApi getJsapi() {
        return jsApiObject;
    }

    /** Page settings set from JavaScript as window.JSApi. */
    public static class JsApi {
        private volatile boolean hideShareTitle;

        @JavascriptInterface
        public void hideShareTitle(boolean hide) {
            hideShareTitle = hide;
        }

        public boolean getHideShareTitle() {
            return hideShareTitle;
        }
    }

    /** Calls into the app from JavaScript as window.Native. */
    public class NativeApi {
        @JavascriptInterface
        public void close() {
            Context context = getContext();
            if (context instanceof Activity) {
                final Activity activity = (Activity) context;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                });
            }
        }

        /** Opens the record screen; its result (GetRecord's JSON) goes to the page's function named callback. */
        @JavascriptInterface
        public void startRecord(final String callback) {
            GetRecord.getInstance(getContext(), new GetRecord.GetRecordListener() {
                @Override
                public void getRecord(final String result) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            loadUrl("javascript:" + callback + "(" + result + ")");
                        }
                    });
                }
            }).startRecord();
        }
    }

    /**
     * The file name of a download: the filename of the Content-Disposition when it names one,
     * else the last segment of the URL's path.
     */
    public static String getFileName(String url, String contentDisposition) {
        if (!TextUtils.isEmpty(contentDisposition)) {
            int i = contentDisposition.toLowerCase().indexOf("filename=");
            if (i >= 0) {
                String name = contentDisposition.substring(i + 9).trim();
                int end = name.indexOf(';');
                if (end >= 0) {
                    name = name.substring(0, end);
                }
                name = name.replace("\"", "").trim();
                if (!TextUtils.isEmpty(name)) {
                    return name;
                }
            }
        }
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String segment = Uri.parse(url).getLastPathSegment();
        return segment == null ? "" : segment;
    }
}
