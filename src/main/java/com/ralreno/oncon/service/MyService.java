/*
 * Long-lived service that, on each start command when an account exists, checks the login state on
 * a new thread. running mirrors the instance's lifetime.
 */
package com.ralreno.oncon.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.AppSessionManager;

/**
 * 后台常驻服务: 保持 IM 在线 (启动时检查登录状态, 断开则重连).
 */
public class MyService extends Service {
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
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an account the command does nothing but keep the service alive.
        if (AppSessionManager.hasAccount()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppSessionManager.checkLoginState();
                }
            }).start();
        }
        // The system recreates the service after killing it, possibly with a null intent; the
        // intent is not read here, so that is harmless.
        return START_STICKY;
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
