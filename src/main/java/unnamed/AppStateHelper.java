/*
 * Keeps one boolean state flag both in memory and in the "app_state" preferences. setFlag writes
 * both, getFlag reads only storage, and reloadState copies storage into memory.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用状态: 一个持久化的状态标记 (退出/登出时置上, 内核就绪时清掉) 和其余状态的清除与重载.
 */
public class AppStateHelper {
    public static final String PREFS = "app_state";
    public static final String KEY_FLAG = "flag";

    public static boolean flag = false;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setFlag(Context context, boolean value) {
        flag = value;
        // apply writes asynchronously, but the field is updated at once, so flag is current before
        // storage is.
        prefs(context).edit().putBoolean(KEY_FLAG, value).apply();
    }

    public static boolean getFlag(Context context) {
        return prefs(context).getBoolean(KEY_FLAG, false);
    }

    /** 清空状态 (登出后不再需要的内容) */
    public static void clearState(Context context) {
        // Removes every key in the file, not only the flag.
        prefs(context).edit().clear().apply();
        flag = false;
    }

    /** 从存储重新读状态 */
    public static void reloadState(Context context) {
        flag = prefs(context).getBoolean(KEY_FLAG, false);
    }

    /** 没有保存的登录信息时回到初始状态 */
    public static void reset(Context context) {
        clearState(context);
        reloadState(context);
    }
}
