/*
 * Listens for the system broadcast that reports the app's notifications being blocked or
 * unblocked, and re-registers the push token only when the enabled state really changes. The
 * starting state is read once from NotificationHelper when the receiver is built, and each
 * relevant broadcast then updates it.
 */
package com.ralreno.oncon.api.core.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.core.ThirdIMCore;

import unnamed.NotificationHelper;

/**
 * Re-registers the push token when the app's notification block state changes.
 */
public class AppBlockStateChangedReceiver extends BroadcastReceiver {

    public static final String TAG = "AppBlockStateChangedReceiver";
    public boolean currNotiEnabled;

    public AppBlockStateChangedReceiver() {

        currNotiEnabled = NotificationHelper.getInstance(OnconIMCore.getInstance().getContext()).isNotificationEnabled();
        Log.d(TAG,"currNotiEnabled:"+currNotiEnabled);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(TextUtils.equals("android.app.action.APP_BLOCK_STATE_CHANGED",intent.getAction())){
            // A broadcast without this extra counts as not blocked. Example: if the receiver
            // started enabled, a broadcast with BLOCKED_STATE true gives notiEnabled false, so the
            // token is re-registered; repeating that broadcast changes nothing.
            final boolean blocked = intent.getBooleanExtra("android.app.extra.BLOCKED_STATE",false);
            boolean notiEnabled = !blocked;
            Log.d(TAG,"onReceive.notiEnabled:"+notiEnabled);
            if(currNotiEnabled!=notiEnabled) {
                currNotiEnabled = notiEnabled;
                Log.d(TAG,"onReceive.currNotiEnabled:"+currNotiEnabled);
                ThirdIMCore.registerToken(context);
            }
        }

    }
}
