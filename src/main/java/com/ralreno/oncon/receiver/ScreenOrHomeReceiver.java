/*
 * Tracks screen state and whether Home or recent apps was pressed, in static fields that other
 * code reads. register installs at most one receiver, on the application context. It listens for
 * screen on, screen off, user present and close-system-dialogs. Unlocking counts as screen on and
 * clears the Home flag; no other broadcast here clears it.
 */
package com.ralreno.oncon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 屏幕亮灭与 Home 键: 记下当前屏幕状态和是否按过 Home 键 (手势锁判断用).
 */
public class ScreenOrHomeReceiver extends BroadcastReceiver {
    public static final int STATE_SCREEN_ON = 1;
    public static final int STATE_SCREEN_OFF = 2;
    public static final int STATE_USER_PRESENT = 3;

    /**
     * Starts as screen on before any broadcast arrives.
     */
    public static int currentState = STATE_SCREEN_ON;
    public static boolean homeKeyPressed = false;

    private static ScreenOrHomeReceiver registered;

    /**
     * Later calls return at once, so each broadcast reaches one receiver and updates the state
     * once.
     */
    public static synchronized void register(Context context) {
        if (registered != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registered = new ScreenOrHomeReceiver();
        // Registered on the application context so the receiver is not tied to the lifetime of
        // whichever component calls register.
        context.getApplicationContext().registerReceiver(registered, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            currentState = STATE_SCREEN_ON;
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            currentState = STATE_SCREEN_OFF;
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            // Unlock also marks the screen on and resets the Home flag, so a press before locking
            // does not carry over.
            currentState = STATE_SCREEN_ON;
            homeKeyPressed = false;
        } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            String reason = intent.getStringExtra("reason");
            // Only these two reasons of the system's close-dialogs broadcast set the flag; any
            // other reason leaves it unchanged.
            if ("homekey".equals(reason) || "recentapps".equals(reason)) {
                homeKeyPressed = true;
            }
        }
    }
}
