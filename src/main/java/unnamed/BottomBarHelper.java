/*
 * Posts and cancels ongoing status notifications by id on one low-importance channel. Every call
 * goes through manager(), which creates the channel on API 26 and above when it is missing. A tap
 * opens the optional intent.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * 持续显示的状态通知（对讲进行中等），按 id 显示和取消
 */
public class BottomBarHelper {

    public static final String CHANNEL_ID = "im_ongoing";

    public Context context;

    public BottomBarHelper(Context context) {
        this.context = context;
    }

    private NotificationManager manager() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Checks for the channel on every call, so the channel exists even after a first use or a
        // removal.
        if (nm != null && Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Ongoing",
                    NotificationManager.IMPORTANCE_LOW));
        }
        return nm;
    }

    public void showNotification(String title, String text, int id, Intent intent) {
        NotificationManager nm = manager();
        if (nm == null) {
            return;
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(android.R.drawable.stat_sys_phone_call)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(true);
        if (intent != null) {
            // The notification id doubles as the request code, so each id gets its own
            // PendingIntent; FLAG_UPDATE_CURRENT replaces the extras of an earlier one with the
            // same id.
            builder.setContentIntent(PendingIntent.getActivity(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // Posting with an id already shown replaces that notification instead of adding a second
        // one.
        nm.notify(id, builder.build());
    }

    public void cancelNotification(int id) {
        NotificationManager nm = manager();
        if (nm != null) {
            nm.cancel(id);
        }
    }
}
