/*
 * Reacts to the session-token-invalid broadcast by opening SessionTokenInvalidDialogActivity with
 * a message. It opens nothing if that activity is already on the app's activity stack, so repeated
 * broadcasts show one dialog.
 */
package com.ralreno.oncon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.SessionTokenInvalidDialogActivity;
import com.ralreno.oncon.application.MyApplication;

import unnamed.AccountController;

/**
 * 会话令牌失效 (接口返回 40064/40065 时 NetworkInterface 发出 ONCON_SessionToken_Invalid):
 * 已登录且提示框未打开时打开提示框, 确认后登出.
 */
public class SessionTokenInvalidReceiver extends BroadcastReceiver {
    public static final String ACTION = "ONCON_SessionToken_Invalid";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored.
        if (!ACTION.equals(intent.getAction())) {
            return;
        }
        MyApplication app = MyApplication.getInstance();
        // When the application instance is null the stack check is skipped and the dialog is
        // opened.
        if (app != null && app.activityStack.find(SessionTokenInvalidDialogActivity.class.getName()) != null) {
            return;
        }
        String message = intent.getStringExtra(AccountController.messageKey);
        Intent dialog = new Intent(context, SessionTokenInvalidDialogActivity.class);
        // A missing or empty message in the broadcast falls back to the app's default
        // session-invalid text.
        dialog.putExtra(AccountController.messageKey,
                TextUtils.isEmpty(message) ? context.getString(R.string.session_invalid_message) : message);
        // Needed because the receiver's context is not an activity.
        dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dialog);
    }
}
