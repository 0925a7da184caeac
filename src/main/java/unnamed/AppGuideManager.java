/*
 * Keeps three guide settings in the private "app_guide" preferences. The first is the version code
 * for which the user guide was last finished. The second is a feature-guide flag that defaults to
 * true, and the third a splash-click switch that defaults to false. Each getter and setter reopens
 * the preferences through the application instance, and writes are saved asynchronously with
 * apply().
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.ralreno.oncon.application.MyApplication;

/**
 * 引导页管理: 每个版本首次启动显示一次用户引导; 新功能引导标记; 闪屏点击开关.
 */
public class AppGuideManager {
    public static final String PREFS = "app_guide";
    public static final String KEY_GUIDE_VERSION = "guide_version";
    public static final String KEY_FUNC_GUIDE = "need_func_guide";
    public static final String KEY_SPLASH_CLICK_DISABLED = "splash_click_disabled";

    private static AppGuideManager instance;

    public static synchronized AppGuideManager getInstance() {
        if (instance == null) {
            instance = new AppGuideManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private int currentVersion() {
        try {
            Context ctx = MyApplication.getInstance();
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** 本版本还没看过引导 */
    public boolean shouldShowGuide() {
        // With nothing stored, -1 never equals a real or fallback version, so the guide shows.
        // After an upgrade, say stored 12 against current 13, it shows again until setGuideShown
        // stores 13.
        return prefs().getInt(KEY_GUIDE_VERSION, -1) != currentVersion();
    }

    /** 引导看完后调用 */
    public void setGuideShown() {
        prefs().edit().putInt(KEY_GUIDE_VERSION, currentVersion()).apply();
    }

    public boolean needShowGuide() {
        return prefs().getBoolean(KEY_FUNC_GUIDE, true);
    }

    public void setNeedShowGuide(boolean need) {
        prefs().edit().putBoolean(KEY_FUNC_GUIDE, need).apply();
    }

    public boolean isSplashClickDisabled() {
        return prefs().getBoolean(KEY_SPLASH_CLICK_DISABLED, false);
    }

    public void setSplashClickDisabled(boolean disabled) {
        prefs().edit().putBoolean(KEY_SPLASH_CLICK_DISABLED, disabled).apply();
    }
}
