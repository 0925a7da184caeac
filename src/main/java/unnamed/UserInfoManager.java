/*
 * Stores strings in one private SharedPreferences file. get returns an empty string for an unknown
 * key, and put saves asynchronously with apply.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.application.MyApplication;

/**
 * 当前用户资料缓存 (昵称等), 登出/切换数据时清掉.
 */
public class UserInfoManager {
    public static final String PREFS = "user_info_cache";

    public static String get(String key) {
        return MyApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void put(String key, String value) {
        MyApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Does nothing unless clearAll is true. In that case every key in the file is removed.
     */
    public static void reset(boolean clearAll) {
        if (clearAll) {
            MyApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        }
    }
}
