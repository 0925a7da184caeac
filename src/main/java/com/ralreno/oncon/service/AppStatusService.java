/*
 * Reports the app status to the server on each start command: the status extra, "1" when absent,
 * is posted with the user's mobile and session id on a new thread. running reflects whether an
 * instance exists, between onCreate and onDestroy.
 */
package com.ralreno.oncon.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralreno.core.util.Log;

import unnamed.ApiRequest;
import unnamed.UserSession;

/**
 * 应用状态上报: 启动时把前台状态报给服务器 (report_app_status).
 */
public class AppStatusService extends Service {
    /**
     * volatile so isRunning sees the latest value from any thread.
     */
    private static volatile boolean running = false;

    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A null intent or missing extra reports status "1".
        final String status = intent != null && intent.getStringExtra("status") != null ? intent.getStringExtra("status") : "1";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The network call runs off the main thread, where onStartCommand is called.
                    new ApiRequest(AppStatusService.this).post("report_app_status",
                            ApiRequest.params("mobile", UserSession.getInstance().getMobile(), "status", status,
                                    "sessionid", UserSession.getInstance().getSessionId()));
                } catch (Throwable t) {
                    // Any failure is logged and swallowed, so a bad report cannot crash the
                    // process.
                    Log.error(t);
                }
            }
        }).start();
        // The system will not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
