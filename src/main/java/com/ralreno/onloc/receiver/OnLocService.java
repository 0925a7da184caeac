/*
 * Started service that reports the location once and schedules the next alarm on every start
 * command, which forms the cycle with OnLocReceiver. mDemoService is set in onCreate and cleared
 * in onDestroy, so non-null means an instance is alive.
 */
package com.ralreno.onloc.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.AppSessionManager;
import unnamed.LocationReporter;

/**
 * 定位上报服务: 运行期间 mDemoService 指向自己; 每次启动上报一次位置并预约下一次闹钟.
 */
public class OnLocService extends Service {
    public static OnLocService mDemoService;

    @Override
    public void onCreate() {
        super.onCreate();
        mDemoService = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LocationReporter.report(false, false);
        AppSessionManager.scheduleLocAlarm();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mDemoService = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
