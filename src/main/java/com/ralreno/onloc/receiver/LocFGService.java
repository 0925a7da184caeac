/*
 * Foreground service that shows a persistent low-importance notification and then triggers one
 * location report through LocationReporter on every start. On API 26 and above the notification
 * channel is created before the builder that needs it. START_STICKY asks the system to recreate
 * the service after it is killed.
 */
package com.ralreno.onloc.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.ralreno.oncon.R;

import unnamed.LocationReporter;

/**
 * 前台定位服务: 带常驻通知, 启动时上报一次位置.
 */
public class LocFGService extends Service {
    public static final int NOTIFICATION_ID = 3024;
    public static final String CHANNEL_ID = "loc_fg";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        // Creating a channel whose id already exists does not duplicate it, so repeating this on
        // every start adds nothing.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setContentTitle(getString(R.string.app_name)).setSmallIcon(android.R.drawable.ic_menu_mylocation);
        startForeground(NOTIFICATION_ID, builder.build());
        LocationReporter.report(true, false);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
