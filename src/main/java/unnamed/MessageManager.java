/*
 * Keeps a lazily created singleton for the current account. onDestroy cancels every notification
 * this app has posted and clears the instance under the class lock, so isInitialized turns false
 * and the next getInstance builds a fresh instance.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

import com.ralreno.oncon.application.MyApplication;

/**
 * 当前账号的消息通知管理; 登出时 onDestroy 清掉所有通知并丢弃实例.
 */
public class MessageManager {
    private static MessageManager instance;

    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    public void onDestroy() {
        NotificationManager nm = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
        synchronized (MessageManager.class) {
            instance = null;
        }
    }
}
