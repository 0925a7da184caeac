/*
 * On the location alarm broadcast this starts OnLocService, through AppSessionManager when no
 * instance is recorded and directly otherwise. A direct start re-runs onStartCommand and so
 * triggers one more report; other actions are ignored.
 */
package com.ralreno.onloc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AppSessionManager;

/**
 * 定位闹钟 (LOC_ACTION_ALARM): 确保定位服务在运行, 并让它上报一次.
 */
public class OnLocReceiver extends BroadcastReceiver {
    public static final String ACTION_ALARM = "LOC_ACTION_ALARM";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_ALARM.equals(intent.getAction())) {
            return;
        }
        if (OnLocService.mDemoService == null) {
            AppSessionManager.startOnLocService(context);
        } else {
            context.startService(new Intent(context, OnLocService.class));
        }
    }
}
