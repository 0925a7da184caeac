/*
 * Stores chat settings sent by the server in one private preferences file, with each key prefixed
 * by the current account and an underscore so that several accounts can share the file. get reads
 * with the same prefix. applyChatSettings posts query_chat_settings with the session's mobile
 * number and session id, then writes each returned field as a string. It runs on a new thread when
 * async is true, and on the caller's thread otherwise.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * 聊天设置 (服务器下发, 按账号保存): applyChatSettings 重新取 (query_chat_settings) 并保存, reset 清掉.
 */
public class ChatSettings {
    public static final String PREFS = "chat_settings";

    private static SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String get(String key, String defValue) {
        // For example, account "a" and key "mute" are stored as "a_mute".
        return prefs().getString(UserSession.getInstance().getAccount() + "_" + key, defValue);
    }

    public static void applyChatSettings(boolean async) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    UserSession s = UserSession.getInstance();
                    ApiResult r = new ApiRequest(MyApplication.getInstance()).post("query_chat_settings",
                            ApiRequest.params("mobile", s.getMobile(), "sessionid", s.getSessionId()));
                    // Only a successful reply whose data is a JSON object is saved; keys missing
                    // from the reply keep their old values.
                    if (r.isSuccess() && r.getData() instanceof JSONObject) {
                        JSONObject data = (JSONObject) r.getData();
                        SharedPreferences.Editor editor = prefs().edit();
                        Iterator<String> keys = data.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            editor.putString(s.getAccount() + "_" + key, data.optString(key));
                        }
                        // apply writes to disk in the background without blocking this thread.
                        editor.apply();
                    }
                } catch (Throwable t) {
                    // Any failure, network errors included, is only logged.
                    Log.error(t);
                }
            }
        };
        if (async) {
            new Thread(task).start();
        } else {
            task.run();
        }
    }

    public static void reset(boolean clearAll) {
        // Only clearAll empties the file, and it does so for every account.
        if (clearAll) {
            prefs().edit().clear().apply();
        }
    }
}
