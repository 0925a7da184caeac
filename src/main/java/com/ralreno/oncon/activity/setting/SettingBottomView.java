/*
 * Builds the lower part of a settings screen, with an exit entry and an about entry. Tapping exit
 * does one of two things. For one package name, while out-car info is stored, it only shows a
 * notice. Otherwise, following ConfigConstants.exitMenuMode, it offers a chooser, the close-app
 * dialog or the change-account dialog. Confirming a dialog posts a WHAT_ message to
 * messageHandler, which calls AppSessionManager to log out or to log out and exit. The view's
 * context must be an Activity, because the handler casts getContext() to Activity.
 */
package com.ralreno.oncon.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.AboutActivity;
import com.ralreno.oncon.application.MyApplication;

import unnamed.ConfirmDialogCallback;
import unnamed.ConfirmDialogHelper;
import unnamed.ConfigConstants;
import unnamed.CustomDialog;
import unnamed.EventIds;
import unnamed.AppSessionManager;
import unnamed.PreferencesManager;
import unnamed.StatisticsUtil;

public class SettingBottomView extends LinearLayout {

    /**
     * Message codes read by messageHandler. WHAT_EXIT_APP messages carry the checkbox result in
     * arg1, where 1 means checked.
     */
    public static final int WHAT_CHANGE_ACCOUNT = 1;
    public static final int WHAT_EXIT_APP = 2;

    public CustomDialog exitAppDialog;
    public CustomDialog changeAccountDialog;
    /**
     * Chooser labels. Their order matters: logoutFunction treats index 0 as change account and any
     * other index as close app.
     */
    public String[]  options;
    /**
     * Reused on every exit tap. setItems replaces the item listener each time, and show() builds a
     * new dialog from the builder.
     */
    public AlertDialog.Builder  optionsDialogBuilder;

    /**
     * Created lazily by hideLoading, so it stays null until a change of account is confirmed while
     * face login is enabled.
     */
    public PreferencesManager preferencesManager;

    public SettingBottomView(Context context) {
        super(context);
        initView();
    }

    public SettingBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SettingBottomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public SettingBottomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Field initializers run right after super() and before the constructor body, so this handler
     * exists before initView wires the dialogs that post to it. The no-argument Handler binds to
     * the looper of the thread that builds the view.
     */
    public Handler messageHandler = new Handler() {
                                       @Override
                                       public void handleMessage(
                                               @NonNull Message msg) {
                                           super.handleMessage(msg);
                                           switch (msg.what) {
                                           case WHAT_CHANGE_ACCOUNT:
                                               AppSessionManager.logoutActivity(
                                                       (Activity) getContext(),
                                                       true);
                                               break;
                                           case WHAT_EXIT_APP:
                                               // arg1 is compared with 1, so its default 0 means
                                               // logoutAndExit receives false.
                                               AppSessionManager
                                                       .logoutAndExit(
                                                               (Activity) getContext(),
                                                               msg.arg1 == 1,
                                                               true);
                                               break;
                                           default:
                                               break;
                                           }
                                       }
                                   };

    /**
     * Builds the labels, inflates the layout into this view, then creates both dialogs before
     * attaching the click listeners that show them. Those listeners rely on the dialog fields
     * already being set.
     */
    private void initView() {
        options = new String[]{
                getContext().getString(R.string.changeaccount),
                getContext().getString(R.string.close_app,
                        getContext().getString(R.string.app_name)) };
        LayoutInflater.from(getContext()).inflate(
                R.layout.view_setting_v2_bottom, this);

        changeAccountDialog = new CustomDialog(getContext());
        // 8 is the value of View.GONE, so the change-account dialog shows no checkbox.
        changeAccountDialog.setCheckBoxVisibility(8);
        changeAccountDialog.setMessage(R.string.dialog_change_account_message);
        changeAccountDialog.setPositiveButton(R.string.confirmchangeaccount,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Message msg = new Message();
                        msg.what = WHAT_CHANGE_ACCOUNT;
                        messageHandler.sendMessage(msg);
                        // sendMessage only queues the logout, so this runs first and clears the
                        // face-registration flag before the handler logs out.
                        hideLoading();
                    }
                });
        changeAccountDialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        exitAppDialog = new CustomDialog(getContext());
        // 0 is the value of View.VISIBLE. When sync is not allowed or the checkbox is hidden, the
        // checkbox keeps CustomDialog's default visibility.
        if (ConfigConstants.isSyncAllowed() && !ConfigConstants.hideExitCheckBox) {
            exitAppDialog.setCheckBoxVisibility(0);
        }
        exitAppDialog.setMessageText(getContext().getString(
                R.string.dialog_close_app_message,
                getContext().getString(R.string.app_name)));
        exitAppDialog.setPositiveButton(R.string.confirmexit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Message msg = new Message();
                        msg.what = WHAT_EXIT_APP;
                        // When hideExitCheckBox is set, arg1 keeps the default 0 of a new Message,
                        // so the exit always runs with false whatever the checkbox holds.
                        if (!ConfigConstants.hideExitCheckBox) {
                            msg.arg1 = exitAppDialog.isChecked() ? 1 : 0;
                        }
                        messageHandler.sendMessage(msg);
                    }
                });
        exitAppDialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        optionsDialogBuilder = new AlertDialog.Builder(getContext());
        findViewById(R.id.setting_exit)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only for this one package name: a non-empty out-car record blocks
                        // logout. It shows a notice with a single OK button whose callbacks do
                        // nothing, leaving the user on this screen.
                        if ("com.ralreno.yxcl".equals(getContext()
                                .getPackageName())) {
                            String chuChe = MyApplication.getInstance().preferencesManager
                                    .getOutCarInfo();
                            if (!TextUtils.isEmpty(chuChe)) {
                                ConfirmDialogHelper
                                        .showConfirmDialog(getContext(),
                                                "当前出车中，请先收车再退出登录",
                                                -1, R.string.ok, false,
                                                new ConfirmDialogCallback() {
                                                    @Override
                                                    public void onConfirm() {
                                                    }

                                                    @Override
                                                    public void onCancel() {
                                                    }
                                                });
                            } else {
                                logoutFunction();
                            }
                        } else {
                            logoutFunction();
                        }

                    }
                });
        findViewById(R.id.setting_about)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatisticsUtil.onEvent(
                                getContext(), EventIds.SETTING_ABOUT, null, null);
                        Intent intent = new Intent(getContext(),
                                AboutActivity.class);
                        getContext().startActivity(intent);
                    }
                });
    }

    // 0: choose from a menu, 1: close the app only, 2: change account only
    private void logoutFunction() {
        // Any exitMenuMode other than 0, 1 or 2 makes the exit tap do nothing beyond the out-car
        // check. The isShowing checks skip show() when that dialog is already up.
        if (ConfigConstants.exitMenuMode == 0) {
            StatisticsUtil.onEvent(
                    getContext(), EventIds.SETTING_EXIT, null, null);
            optionsDialogBuilder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface parent, int which) {
                    // Index 0 is the change-account label. Every other index, which here can only
                    // be 1, goes to close app.
                    if (which == 0) {
                        StatisticsUtil.onEvent(
                                getContext(), EventIds.SETTING_CHANGE_ACCOUNT, null, null);
                        if (!changeAccountDialog.isShowing()) {
                            changeAccountDialog.show();
                        }
                    } else {
                        StatisticsUtil.onEvent(
                                getContext(), EventIds.SETTING_CLOSE_APP, null, null);
                        if (!exitAppDialog.isShowing()) {
                            exitAppDialog.show();
                        }
                    }
                }
            });
            optionsDialogBuilder.show();
        } else if (ConfigConstants.exitMenuMode == 1) {
            StatisticsUtil.onEvent(
                    getContext(), EventIds.SETTING_CLOSE_APP, null, null);
            if (!exitAppDialog.isShowing()) {
                exitAppDialog.show();
            }
        } else if (ConfigConstants.exitMenuMode == 2) {
            StatisticsUtil.onEvent(
                    getContext(), EventIds.SETTING_CHANGE_ACCOUNT, null, null);
            if (!changeAccountDialog.isShowing()) {
                changeAccountDialog.show();
            }
        }
    }

    /**
     * Acts only when face login is enabled. It then sets the face-registration flag to false
     * through this view's own PreferencesManager, not the application's.
     */
    private void hideLoading() {
        if (ConfigConstants.faceLoginEnabled) {
            if (preferencesManager == null) {
                preferencesManager = new PreferencesManager(getContext());
            }
            preferencesManager.setRegisterFace(false);
        }
    }
}
