/*
 * Reports the location once per start, then calls stopSelf with that start id, so a newer pending
 * start keeps it running. It is not recreated after being killed.
 */
package com.ralreno.onloc.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.LocationReporter;

/**
 * 定时定位: 上报一次位置后结束.
 */
public class ScheduledLocService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        LocationReporter.report(false, false);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
