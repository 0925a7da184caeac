/*
 * Shows an incoming conference invitation over the lock screen and lets the user accept or reject
 * it. onCreate reads the caller, confId, meetingId and bizId extras from the launching intent,
 * shows the caller's name and avatar, and registers a receiver for closed system dialogs. It then
 * asks for camera and microphone access and subscribes to IM messages. Accepting, hanging up, the
 * Back or Home keys, Home or Recents presses and a denied camera or microphone permission each
 * start a worker thread that first asks the server whether the invitation was already handled
 * elsewhere. Matching accept or reject status messages close the screen, and onDestroy undoes both
 * registrations.
 */
package com.ralreno.oncon.app.sip.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.HeadRoundImageView;

import java.util.ArrayList;

import unnamed.ApiResult;
import unnamed.ConfHttpApi;
import unnamed.ConfInfo;
import unnamed.ConfManager;
import unnamed.ConfMessage;
import unnamed.ConfMessageParser;
import unnamed.ConfStatusMessage;
import unnamed.ConfigConstants;
import unnamed.ContactManager;
import unnamed.DeviceInfo;
import unnamed.ImData;
import unnamed.ImManager;
import unnamed.PermissionCallback;
import unnamed.UserSession;

public class IncomingConfActivity extends BaseActivity {

    public TextView nameView;
    public HeadRoundImageView headView;

    /**
     * These four values identify the invitation. They are read once from the intent and passed
     * unchanged to the server queries, the status messages and the match check in onConfMessage.
     */
    public String caller;
    public String meetingId;
    public String bizId;
    public String confId;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    public SystemDialogReceiver systemDialogReceiver;

    /**
     * Held in a field so onDestroy can remove the same instance from the connection.
     */
    public SIXmppReceiveMessageListener messageListener;

    public ContactManager mContactManager;

    @RequiresApi(api = android.os.Build.VERSION_CODES.LOLLIPOP_MR1)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLightMode = false;
        // Keeps the screen on for as long as the invitation is displayed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.incoming_conf);

        if (ConfigConstants.showFakeStatusBar) {
            findViewById(R.id.fake_status_bar).setVisibility(View.VISIBLE);
        }

        nameView = (TextView) findViewById(R.id.name);
        headView = (HeadRoundImageView) findViewById(R.id.head);
        caller = getIntent().getStringExtra("caller");
        confId = getIntent().getStringExtra("confId");
        meetingId = getIntent().getStringExtra("meetingId");
        bizId = getIntent().getStringExtra("bizId");

        // 解锁激活屏幕
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // setShowWhenLocked is used only from SDK 28 upward. Level 27 and below fall back to the
        // window flag.
        if (Build.VERSION.SDK_INT > 27) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        mContactManager = ImData.getInstance().getUserManager();

        // The name line is a formatted string resource filled with the contact's display name for
        // the caller.
        nameView.setText(getString(R.string.app_conf_sb_start_conf, mContactManager.getDisplayName(caller)));
        headView.setMobile(caller);

        systemDialogReceiver = new SystemDialogReceiver();
        IntentFilter systemDialogFilter =
                new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(systemDialogReceiver, systemDialogFilter);

        // If either permission is denied, the loop returns after the first match, so endConf runs
        // at most once. It ends the call with the Overtime status rather than Reject. Granting
        // needs no action.
        DeviceInfo.requestPermissions(new PermissionCallback() {
            @Override
            public void onDenied(String[] permission) {
                try {
                    for (String p: permission) {
                        if (Manifest.permission.RECORD_AUDIO.equals(p)) {
                            Log.d("no audio");
                            endConf(IncomingConfActivity.this, SIXmppMessage.CallStatus_conf_Overtime);
                            return;
                        } else if (Manifest.permission.CAMERA.equals(p)) {
                            Log.d("no camera");
                            endConf(IncomingConfActivity.this, SIXmppMessage.CallStatus_conf_Overtime);
                            return;
                        }
                    }
                } catch (Throwable throwable) {
                    Log.e(throwable);
                }
            }

            @Override
            public void onPermissionGranted(String[] permission) {

            }
        }, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        messageListener = new SIXmppReceiveMessageListener() {
            @Override
            public void receiveMessage(String s, SIXmppMessage sixMpp) {
                // Only type 179 messages are handed on; all other content types are ignored.
                if (SIXmppMessage.ContentType.TYPE_179 == sixMpp.contentType) {
                    handleConfMessage(IncomingConfActivity.this, sixMpp);
                }
            }

            @Override
            public void viewMessage(String s, ArrayList<SIXmppMessage> arrayList) {

            }
        };
        ImManager.getInstance().getConnection().addReceivedMessageListener(messageListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws if the receiver is not registered, so the failure is only
            // logged and the listener is still removed below.
            unregisterReceiver(systemDialogReceiver);
        } catch (Throwable throwable) {
            Log.e(throwable);
        }

        try {
            if (messageListener != null) {
                ImManager.getInstance().getConnection().removeReceivedMessageListener(messageListener);
            }
        } catch (Throwable throwable) {
            Log.e(throwable);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        // Hanging up is reported as a rejection. Accept takes the separate path that also enters
        // the conference.
        if (viewId == R.id.hangUp) {
            Log.d("hangUp");
            endConfWithStatus(SIXmppMessage.CallStatus_conf_Reject);
        } else if (viewId == R.id.accept) {
            onAcceptClicked();
        }
    }

    private void onAcceptClicked() {
        // Builds the type string passed to enterConf. For example, confId "c1" and caller "u2"
        // give "3*c1*u2", and acceptConf later splits it on '*' and uses part 1, "c1", as the
        // conference id.
        acceptConf("3*" + confId + "*" + caller);
    }

    private void acceptConf(String type) {
        // Network calls run on a new thread while a progress dialog is shown, and the finally
        // block dismisses it.
        showProgressDialog(R.string.wait, true);
        new Thread() {
            public void run() {
                try {
                    ConfHttpApi httpApi = new ConfHttpApi(IncomingConfActivity.this);
                    ApiResult apiResult = httpApi.queryConfHandled(meetingId, bizId);
                    // The conference counts as handled only when the query succeeds and its data
                    // is Boolean true. Any other data, or a failed query, is treated as not
                    // handled.
                    boolean result = false;
                    if (apiResult.isSuccess()) {
                        Object object = apiResult.getData();
                        if (object instanceof Boolean) {
                            result = (boolean) object;
                        }
                    }
                    // Already handled on another terminal: the user is told and nothing is sent.
                    // The finally block still closes this screen.
                    if (result) {
                        runOnUiThread(() -> toastToMessage(R.string.app_conf_you_have_deal_on_other_terminal));
                        return;
                    }

                    // The caller gets the accept status before the conference details are fetched.
                    ConfManager.sendConfStatusMessage(caller, SIXmppMessage.CallStatus_conf_Accept, confId,
                            meetingId, bizId);

                    String[] typeParts = type.split("\\*");

                    apiResult = httpApi.queryConfInfo(typeParts[1], false, "6");

                    if (apiResult.isSuccess()) {
                        ConfInfo confInfo = (ConfInfo) apiResult.getData();
                        boolean useLiveMode = MyApplication.getInstance().appSettings.isLiveModeEnabled();
                        // Live mode is used only when the conference allows it and the local
                        // setting is on. Otherwise mode is overwritten with "2" before entering.
                        if (confInfo.isLiveEnabled() && useLiveMode) {
                            ConfManager.enterConf(IncomingConfActivity.this, type, confInfo, false);
                        } else {
                            confInfo.mode = "2";
                            ConfManager.enterConf(IncomingConfActivity.this, type, confInfo, false);
                        }
                    } else {
                        // Falls back to a generic failure text when the server message is empty.
                        // The Overtime status then tells the caller the accept did not go through.
                        String info = TextUtils.isEmpty(apiResult.getMessage())
                                ? getString(R.string.app_conf_user_live_mode_query_fail)
                                : apiResult.getMessage();
                        runOnUiThread(() -> toastToMessage(info));

                        ConfManager.sendConfStatusMessage(caller, SIXmppMessage.CallStatus_conf_Overtime,
                                confId, meetingId, bizId);
                    }
                } catch (Exception e) {
                    Log.e(e);
                } finally {
                    // Runs on every outcome, including the early return and exceptions. It hides
                    // the dialog, closes the screen and cancels the notification and timers on the
                    // UI thread.
                    runOnUiThread(() -> {
                        hideProgressDialog();
                        finish();
                        ConfManager.cancelConfNotification(IncomingConfActivity.this);
                        ConfManager.cancelTimers();
                    });
                }
            }
        }.start();
    }

    /**
     * Static entry point that forwards to the instance method, used by the permission callback and
     * the system dialog receiver.
     */
    public static void endConf(IncomingConfActivity activity, String status) {
        activity.endConfWithStatus(status);
    }

    /**
     * Uses the same handled check as acceptConf. If another terminal already handled the
     * invitation, the screen just closes. Otherwise ConfManager.endIncomingConf sends the given
     * status.
     */
    private void endConfWithStatus(String status) {
        showProgressDialog(R.string.wait, true);
        new Thread() {
            public void run() {
                // Stays false when the query throws, so a failed check leads to endIncomingConf
                // rather than a silent close.
                boolean result = false;
                try {
                    ConfHttpApi httpApi = new ConfHttpApi(IncomingConfActivity.this);
                    ApiResult apiResult = httpApi.queryConfHandled(meetingId, bizId);
                    if (apiResult.isSuccess()) {
                        Object object = apiResult.getData();
                        if (object instanceof Boolean) {
                            result = (boolean) object;
                        }
                    }
                } catch (Exception e) {
                    Log.e(e);
                } finally {
                    // The dialog is hidden before the handled result is acted on below.
                    runOnUiThread(() -> hideProgressDialog());
                }
                if (result) {
                    finish();
                } else {
                    ConfManager.endIncomingConf(caller, status, confId, meetingId, bizId);
                }
            }
        }.start();
    }

    /**
     * Static entry point that lets the message listener forward status messages to the instance.
     */
    public static void handleConfMessage(IncomingConfActivity activity, SIXmppMessage message) {
        activity.onConfMessage(message);
    }

    /**
     * Only parsed status messages are considered, and only when they match this caller, the
     * signed-in account and all three ids. Messages about other invitations return early.
     */
    private void onConfMessage(SIXmppMessage message) {
        ConfMessage confMessage = ConfMessageParser.parse(message);
        if (confMessage instanceof ConfStatusMessage) {
            ConfStatusMessage statusMessage = (ConfStatusMessage) confMessage;
            if (!statusMessage.matches(caller,
                    UserSession.getInstance().getAccount(), confId,
                    meetingId,
                    bizId)) {
                return;
            }
            // An Accept or Reject status for this invitation closes the screen, for example when
            // it was handled on another terminal. Other statuses leave it open.
            if (SIXmppMessage.CallStatus_conf_Accept.equals(statusMessage.callStatus)
                    || SIXmppMessage.CallStatus_conf_Reject.equals(statusMessage.callStatus)) {
                finish();
                ConfManager.cancelConfNotification(IncomingConfActivity.this);
                ConfManager.cancelTimers();
            }
        }
    }

    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS and reads its "reason" extra. The "homekey" and
     * "recentapps" reasons both reject the invitation, while a missing or other reason is ignored.
     */
    public class SystemDialogReceiver extends BroadcastReceiver {

        public final String reasonExtraKey = "reason";
        public final String recentAppsReason = "recentapps";
        public final String homeKeyReason = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(reasonExtraKey);
                if (reason != null) {
                    if (reason.equals(homeKeyReason)) {
                        Log.d("SYSTEM_DIALOG_REASON_HOME_KEY");
                        endConf(IncomingConfActivity.this, SIXmppMessage.CallStatus_conf_Reject);
                    } else if (reason.equals(recentAppsReason)) {
                        Log.d("SYSTEM_DIALOG_REASON_RECENT_APPS");
                        endConf(IncomingConfActivity.this, SIXmppMessage.CallStatus_conf_Reject);
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home reject the invitation. Returning true consumes the key, so the base class
        // does not also handle it. All other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            Log.d("key:" + keyCode);
            endConfWithStatus(SIXmppMessage.CallStatus_conf_Reject);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
