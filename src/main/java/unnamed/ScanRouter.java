/*
 * Routes scanned text: only http or https links are opened, in the in-app web view, and anything
 * else throws IllegalArgumentException.
 */
package unnamed;

import android.content.Intent;

import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.application.MyApplication;

/**
 * 扫码内容路由: 网址在应用内网页打开; 其它内容无法处理, 抛出异常由调用方提示.
 */
public class ScanRouter {

    public static void route(String text, String appId, boolean fromJs) {
        if (text == null) {
            throw new IllegalArgumentException("empty scan result");
        }
        String lower = text.toLowerCase();
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            throw new IllegalArgumentException("unsupported scan result: " + text);
        }
        Intent intent = new Intent(MyApplication.getInstance(), WebViewActivity.class);
        intent.putExtra("url", text);
        if (appId != null && appId.length() > 0) {
            intent.putExtra("app_id", appId);
        }
        // The application object is not an activity, so it needs the new-task flag to start one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getInstance().startActivity(intent);
    }
}
