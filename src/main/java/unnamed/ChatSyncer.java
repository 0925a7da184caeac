/*
 * Posts the user id and the application's default language as sync_chat_settings on a new thread;
 * it ignores the reply and only logs failures.
 */
package unnamed;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

/**
 * 会话相关设置同步 (切换语言后重取): sync_chat_settings.
 */
public class ChatSyncer {
    public String userId;

    public ChatSyncer(String userId) {
        this.userId = userId;
    }

    /**
     * Each call starts its own thread, and calls are not merged.
     */
    public void sync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new ApiRequest(MyApplication.getInstance()).post("sync_chat_settings",
                            ApiRequest.params("userid", userId, "language", MyApplication.getInstance().defaultLanguage));
                } catch (Throwable t) {
                    Log.error(t);
                }
            }
        }).start();
    }
}
