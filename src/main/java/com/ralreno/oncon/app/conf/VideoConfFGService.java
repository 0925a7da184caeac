/*
 * Foreground service whose only work is to post an ongoing, low-importance notification titled
 * conf_in_progress each time it is started, and to remove that notification when it is destroyed.
 * It offers no binding.
 */
package com.ralreno.oncon.app.conf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.ralreno.oncon.R;

/**
 * Foreground service kept running while the user is in a video conference, so the app is not
 * stopped in the background. ConfManager starts it on entering and stops it on leaving.
 */
public class VideoConfFGService extends Service {
    public static final String CHANNEL_ID = "video_conf";
    public static final int NOTIFICATION_ID = 1007;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        // API 26 and later need a notification channel. The channel is created only when the
        // manager has none with this id, and then the channel-aware builder is used.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        getString(R.string.conf_in_progress), NotificationManager.IMPORTANCE_LOW));
            }
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setContentTitle(getString(R.string.conf_in_progress))
                .setSmallIcon(R.drawable.topbar_call_notification).setOngoing(true);
        // Every start command posts under the same notification id, so repeated starts replace one
        // notification rather than adding new ones.
        startForeground(NOTIFICATION_ID, builder.build());
        // With START_NOT_STICKY the system does not recreate the service after its process is
        // killed, unless a new start command arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Passing true removes the notification together with the foreground state.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
