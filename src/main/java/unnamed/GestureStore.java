/*
 * Stores the gesture-lock pattern in the "gesture_lock" preferences under a key built from the
 * current account, so each account on the device has its own pattern.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 手势密码存储 (按账号保存图案).
 */
public class GestureStore {
    public static final String PREFS = "gesture_lock";

    public Context context;

    public GestureStore(Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String key() {
        // The account is read on every call; account "u1" uses key "pattern_u1".
        return "pattern_" + UserSession.getInstance().getAccount();
    }

    public String getGesturePattern() {
        // "" means that no pattern is stored.
        return prefs().getString(key(), "");
    }

    public void setGesturePattern(String pattern) {
        prefs().edit().putString(key(), pattern == null ? "" : pattern).apply();
    }

    public void clearGesturePattern() {
        prefs().edit().remove(key()).apply();
    }
}
