package com.ralreno.oncon.api.core.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralreno.oncon.api.core.im.core.ThirdIMCore;

import unnamed.ImManager;

/**
 * A tapped vendor push notification (HMS, MiPush, OPPO, vivo) comes back to the app here: the IM
 * message it carries (extra "payload", JSON as OnconIMMessage.createMsgByThridPush reads it) goes
 * to ThirdIMCore.pushClicked.
 */
public class ThirdPushClickReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.ralreno.oncon.action.PUSH_CLICKED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String payload = intent.getStringExtra("payload");
        if (ACTION.equals(intent.getAction()) && !TextUtils.isEmpty(payload)) {
            ImManager.getInstance(); // a push is tapped mostly before the IM starts: this registers the listener opening the chat
            ThirdIMCore.pushClicked(payload);
        }
    }
}
