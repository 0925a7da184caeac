// Stand-in for linphone-android's org.linphone.compatibility.Compatibility: builds the in-call
// notification with the platform Notification.Builder (creating its channel on API 26+).
package org.linphone.compatibility;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

public class Compatibility {

    public static Notification createInCallNotification(Context context, int callId, boolean showAnswerAction,
            String title, int iconId, Bitmap contactIcon, String contactName, PendingIntent intent, String channelId) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null && nm.getNotificationChannel(channelId) == null) {
                nm.createNotificationChannel(new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_HIGH));
            }
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle(contactName).setContentText(title).setSmallIcon(iconId)
                .setContentIntent(intent).setFullScreenIntent(intent, true).setOngoing(true)
                .setCategory(Notification.CATEGORY_CALL);
        if (contactIcon != null) {
            builder.setLargeIcon(contactIcon);
        }
        return builder.build();
    }
}
