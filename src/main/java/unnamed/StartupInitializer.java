/*
 * Fetches the startup configuration from the server on a background thread and stores it for later
 * launches. The splash image and click-through URLs go into settings, the agreement, privacy and
 * barcode URLs into static fields, and the splash-click flag into the guide manager. init starts a
 * load at most once per process unless forced. load is synchronous and returns whether the data
 * was applied.
 */
package unnamed;

import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

import org.json.JSONObject;

/**
 * 启动配置: 在后台向服务器取启动页配置 (闪屏图片地址、点击跳转地址、协议地址), 存进设置, 下次启动时使用.
 * 每个进程只取一次, force 时重新取 (服务器通知应用配置变化时).
 */
public class StartupInitializer {
    public static final String TAG = "StartupInitializer";

    /**
     * Read and written only inside the synchronized init. It is set before the thread starts, so a
     * second call during a running load does not start another one.
     */
    private static boolean started = false;

    public static void init() {
        init(false);
    }

    public static synchronized void init(boolean force) {
        if (started && !force) {
            return;
        }
        // The flag stays set even if this load fails, so a later non-forced init does not retry.
        started = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }).start();
    }

    public static boolean load() {
        try {
            MyApplication app = MyApplication.getInstance();
            ApiResult result = new ApiRequest(app).post("query_start_config",
                    ApiRequest.params("mobile", UserSession.getInstance().getMobile()));
            // A failed call or data that is not an object leaves every stored value as it was.
            if (!result.isSuccess() || !(result.getData() instanceof JSONObject)) {
                return false;
            }
            JSONObject data = (JSONObject) result.getData();
            // optString returns "" for absent keys, so a missing field overwrites the stored value
            // with "".
            String bgUrl = data.optString("bg_url");
            String jumpUrl = data.optString("jump_url");
            app.settings.setBgFileUrl(bgUrl);
            app.settings.setJumpUrl(jumpUrl);
            com.ralreno.oncon.widget.AgreementURLSpan.serviceAgreementUrl = data.optString("agreement_url");
            com.ralreno.oncon.widget.AgreementURLSpan.privacyPolicyUrl = data.optString("privacy_url");
            ApiConfig.WEB_URL = data.optString("barcode_url");
            // The flag changes only when the key is present: "1" disables splash clicks, and any
            // other value enables them.
            if (data.has("splash_click_disabled")) {
                AppGuideManager.getInstance().setSplashClickDisabled("1".equals(data.optString("splash_click_disabled")));
            }
            Log.d(TAG, "splash " + (TextUtils.isEmpty(bgUrl) ? "default" : bgUrl));
            return true;
        } catch (Throwable t) {
            Log.error(TAG, t);
            return false;
        }
    }
}
