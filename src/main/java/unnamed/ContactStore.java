/*
 * Stores one sync flag per user id in a private preferences file under the key "flag_" plus the
 * id. A flag that was never set reads as "0", which means a resync is needed.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.application.MyApplication;

/**
 * 通讯录同步标记 (按用户): "0" 表示需要重新同步.
 */
public class ContactStore {
    public static final String PREFS = "contact_sync";

    public void setSyncFlag(String flag, String userId) {
        // apply updates the in-memory preferences at once and writes to disk in the background. A
        // null userId gives the key "flag_null".
        MyApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("flag_" + userId, flag).apply();
    }

    public String getSyncFlag(String userId) {
        return MyApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString("flag_" + userId, "0");
    }
}
