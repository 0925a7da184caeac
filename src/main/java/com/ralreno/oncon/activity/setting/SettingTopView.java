/*
 * Builds the upper part of a settings screen. Its rows are shown or hidden by ConfigConstants
 * flags, several of which also need isSyncAllowed(). Most rows open another screen when tapped. It
 * also holds an auto-update switch backed by preferences and a location-monitor switch synced with
 * the server. Location-monitor server calls run off the UI thread: a new Thread at start-up, and a
 * shared single-thread executor for switch changes. They report back only by posting
 * WHAT_LOC_MONITER_ codes to messageHandler, and only the handler touches views. initView must
 * finish finding views before those codes arrive, because the handler uses the row, memo and
 * toggle fields.
 */
package com.ralreno.oncon.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.AccountAndSafeActivity;
import com.ralreno.oncon.activity.DisturbOpenOrCloseSetActivity;
import com.ralreno.oncon.activity.LanguageChangeActivity;
import com.ralreno.oncon.activity.OffMsgNoticeActivity;
import com.ralreno.oncon.activity.PersonalContactSettingActivity;
import com.ralreno.oncon.activity.RetainMsgActivity;
import com.ralreno.oncon.activity.SettingGeneralActivity;
import com.ralreno.oncon.activity.SettingSkinActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.connections.PrivateConfigActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.ToggleButton;

import unnamed.StringUtil2;
import unnamed.ApiClient;
import unnamed.ApiResult;
import unnamed.AccountData;
import unnamed.ConfManager;
import unnamed.EventIds;
import unnamed.StatisticsUtil;
import unnamed.ObjectLoader;
import unnamed.AccountStoreKeys;
import unnamed.AppSessionManager;
import unnamed.AccountKeys;
import unnamed.ConfigConstants;
import unnamed.UserSession;

public class SettingTopView extends LinearLayout {

    /**
     * Used by every location-monitor server call here; created in initView before any background
     * work starts.
     */
    public ApiClient settingDataManager;
    /**
     * Account sent with each location-monitor request, read from UserSession once in initView.
     */
    public String userAccount;

    public RelativeLayout offlineMsgNoticeLayout;
    public RelativeLayout disturbLayout;

    public RelativeLayout languageChangeLayout;

    public RelativeLayout storageSpaceLayout;
    public ToggleButton autoUpdateToggle;

    public RelativeLayout locMoniterSwitchLayout;
    public ToggleButton locMoniterToggle;
    public TextView locMoniterSwitchMemo;

    public RelativeLayout yixinCloudLayout;
    public RelativeLayout accountAndSafeLayout;
    public RelativeLayout feedbackLayout;

    public TextView syncPContactText;

    /**
     * Static, so all instances of this view share one thread, and their switch requests run one
     * after another in submission order.
     */
    private static final ExecutorService locMoniterExecutor = Executors.newSingleThreadExecutor();

    public SettingTopView(Context context) {
        super(context);
        initView();
    }

    public SettingTopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SettingTopView(Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public SettingTopView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Codes 4 and 5 show or hide the location-monitor row. Codes 6 and 7 set the switch and start
     * or stop the location service. Background code posts them by number; for example,
     * sendEmptyMessage(7) means WHAT_LOC_MONITER_OFF_REMOTE.
     */
    public static final int WHAT_LOC_MONITER_ON = 4;
    public static final int WHAT_LOC_MONITER_OFF_LOCAL = 5;
    public static final int WHAT_LOC_MONITER_ON_REMOTE = 6;
    public static final int WHAT_LOC_MONITER_OFF_REMOTE = 7;
    /**
     * Exists before initView runs, because field initializers run right after super(). It is bound
     * to the looper of the constructing thread, so every view update from a server reply happens
     * on that thread.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case WHAT_LOC_MONITER_ON:
                // Writes the global flag, so other code reading ConfigConstants.showLocMoniter
                // sees the server's answer too, not only this view.
                ConfigConstants.showLocMoniter= true;
                updateLocMoniterVisibility();
                break;
            case WHAT_LOC_MONITER_OFF_LOCAL:
                ConfigConstants.showLocMoniter= false;
                updateLocMoniterVisibility();
                break;
            case WHAT_LOC_MONITER_ON_REMOTE:
                // Applies the server state to both the switch and the location service, passing
                // the application context to AppSessionManager.
                locMoniterToggle.setChecked(true);
                AppSessionManager.startOnLocService(getContext()
                        .getApplicationContext());
                break;
            case WHAT_LOC_MONITER_OFF_REMOTE:
                locMoniterToggle.setChecked(false);
                AppSessionManager.stopLocServices(getContext()
                        .getApplicationContext());
                break;
            default:
                break;
            }
        }
    };

    /**
     * Runs on the background thread started by getLocMoniter. Flag "1" turns monitoring on, while
     * "0" and "2" turn it off. Any other flag, or a status other than "1", leaves the switch as it
     * is. Example: status "1" with result "2" posts 7, which unchecks the switch and stops the
     * service.
     */
    private void applyLocMoniterFromServer() {
        ApiResult productResult = settingDataManager
                .queryLocMonitorState(userAccount);
        if ("1".equalsIgnoreCase(productResult.getStatus())) {
            String enableLocFlag = (String) productResult.getResult();
            if ("0".equalsIgnoreCase(enableLocFlag)) {
                messageHandler.sendEmptyMessage(7);
            } else if ("1".equalsIgnoreCase(enableLocFlag)) {
                messageHandler.sendEmptyMessage(6);
            } else if ("2".equalsIgnoreCase(enableLocFlag)) {
                messageHandler.sendEmptyMessage(7);
            }
        }
    }

    /**
     * Order matters here. The layout is inflated before any findViewById, and the location fields
     * are found before updateLocMoniterVisibility reads them. getLocMoniter is started only after
     * that, because its replies touch those fields.
     */
    private void initView() {
        settingDataManager = new ApiClient(getContext());
        userAccount = StringUtil2
                .formatAccount(UserSession.getInstance().getAccount());

        LayoutInflater.from(getContext()).inflate(R.layout.view_setting_v2_top,
                this);

        syncPContactText = (TextView) findViewById(R.id.syncpcontact);

        offlineMsgNoticeLayout = (RelativeLayout) findViewById(
                R.id.setting_offline_msg_notice);

        languageChangeLayout = (RelativeLayout) findViewById(
                R.id.setting_language_change);

        disturbLayout = (RelativeLayout) findViewById(R.id.setting_disturb);
        storageSpaceLayout = (RelativeLayout) findViewById(
                R.id.setting_storage_space);
        autoUpdateToggle = (ToggleButton) findViewById(
                R.id.togglebutton_auto_update);
        // Each change stores the new value in the application's preferences and logs the event.
        autoUpdateToggle.setOnCheckedChangeListener(
                new ToggleButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(ToggleButton toggleButton, boolean isOpen) {
                        if (isOpen) {
                            autoUpdateToggle.setChecked(true);
                            MyApplication.getInstance().preferencesManager
                                    .setAutoUpdate(true);
                        } else {
                            autoUpdateToggle.setChecked(false);
                            MyApplication.getInstance().preferencesManager
                                    .setAutoUpdate(false);
                        }
                        // The event id is passed as text, built by concatenating it onto an empty
                        // string, with a value of 0.
                        StatisticsUtil.onEventWithValue(
                                getContext(), "" + EventIds.SETTING_AUTO_UPDATE, null, null,
                                0L);
                    }

                });

        locMoniterToggle = (ToggleButton) findViewById(
                R.id.togglebutton_loc_moniter_switch);
        locMoniterToggle.setOnCheckedChangeListener(
                new ToggleButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(ToggleButton toggleButton, boolean open) {
                        // Each change queues the server call on one background thread, keeping the
                        // network off the UI thread and handling changes in order. The switch ends
                        // up on whatever state the server reply selects in setLocMoniterState.
                        locMoniterExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (open) {
                                    setLocMoniterState("1");
                                } else {
                                    setLocMoniterState("0");
                                }
                            }
                        });

                    }

                });
        locMoniterSwitchLayout = (RelativeLayout) findViewById(
                R.id.setting_loc_moniter_switch);
        locMoniterSwitchMemo = (TextView) findViewById(
                R.id.loc_moniter_switch_memo);

        yixinCloudLayout = (RelativeLayout) findViewById(
                R.id.setting_yixincloud);

        accountAndSafeLayout = (RelativeLayout) findViewById(
                R.id.setting_accountandsafe);

        feedbackLayout = (RelativeLayout) findViewById(R.id.setting_feedback);

        // Reads the stored account data. When it is absent or has no extras, the label falls back
        // to the yixin_cloud string.
        AccountData accountData = (AccountData) ObjectLoader
                .readObject(AccountStoreKeys.ACCOUNT_DATA,
                        MyApplication.getInstance());
        if (accountData != null && accountData.extras != null) {
            String cloudName = "";
            // A present attribute with an empty value also falls back. Example: a cloud name
            // "Team" shows "Team" followed by the R.string.cloud text.
            if (accountData.extras.attributes.get(AccountKeys.CLOUD_NAME) != null) {
                cloudName = accountData.extras.attributes
                        .get(AccountKeys.CLOUD_NAME).value;
            }
            if (!TextUtils.isEmpty(cloudName)) {
                syncPContactText.setText(
                        cloudName + getContext().getString(R.string.cloud));
            } else {
                syncPContactText.setText(
                        getContext().getString(R.string.yixin_cloud));
            }
        } else {
            syncPContactText
                    .setText(getContext().getString(R.string.yixin_cloud));
        }

        if (ConfigConstants.showPrivateConfig) {
            findViewById(R.id.setting_private_config)
                    .setVisibility(VISIBLE);
        } else {
            findViewById(R.id.setting_private_config)
                    .setVisibility(GONE);
        }
        
        // The offline-notice, disturb, storage and cloud rows need both sync permission and their
        // own flag. The other rows need only their own flag, apart from conference and general.
        if (ConfigConstants.isSyncAllowed()
                && ConfigConstants.showOfflineMsgNotice) {
            offlineMsgNoticeLayout.setVisibility(VISIBLE);
        } else {
            offlineMsgNoticeLayout.setVisibility(GONE);
        }

        if (ConfigConstants.showLanguageChange) {
            languageChangeLayout.setVisibility(VISIBLE);
        } else {
            languageChangeLayout.setVisibility(GONE);
        }

        if (ConfigConstants.showAccountAndSafe) {
            accountAndSafeLayout.setVisibility(VISIBLE);
        } else {
            accountAndSafeLayout.setVisibility(GONE);
        }
        
        if (ConfigConstants.isSyncAllowed()
                && ConfigConstants.showDisturb) {
            disturbLayout.setVisibility(VISIBLE);
        } else {
            disturbLayout.setVisibility(GONE);
        }

        if (ConfigConstants.isSyncAllowed()
                && ConfigConstants.showStorageSpace) {
            storageSpaceLayout.setVisibility(VISIBLE);
        } else {
            storageSpaceLayout.setVisibility(GONE);
        }

        if (ConfigConstants.isSyncAllowed()
                && ConfigConstants.showCloud) {
            yixinCloudLayout.setVisibility(VISIBLE);
        } else {
            yixinCloudLayout.setVisibility(GONE);
        }

        if (ConfigConstants.showFeedback) {
            feedbackLayout.setVisibility(VISIBLE);
        } else {
            feedbackLayout.setVisibility(GONE);
        }
        
        
        if (ConfigConstants.showPrivacy) {
            findViewById(R.id.setting_privacy_sx).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.setting_privacy_sx).setVisibility(GONE);
        }
        
        
        // The conference row needs conferencing enabled as well as its row flag.
        if(ConfigConstants.confEnabled && ConfigConstants.showConf) {
            findViewById(R.id.setting_conf).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.setting_conf).setVisibility(GONE);
        }

        // Hidden whenever the stored enter code is exactly "9999", even if the general-setting
        // flag is on.
        if (ConfigConstants.showGeneralSetting &&
                !"9999".equals(
                    MyApplication.getInstance().preferencesManager.getEnterCode())){
            findViewById(R.id.setting_general).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.setting_general).setVisibility(GONE);
        }
        

        // Applies the current global flag at once. The server check started by getLocMoniter may
        // change it later through messages 4 or 5.
        updateLocMoniterVisibility();
        getIsUpdate();
        getLocMoniter();

        // Each row listener opens its matching screen. The cloud, account, private-config,
        // offline-notice, feedback, disturb and storage rows also log their EventIds event. The
        // privacy, skin, language, conference and general rows log none.
        findViewById(R.id.setting_yixincloud)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatisticsUtil.onEvent(
                                getContext(), EventIds.SETTING_CLOUD, null, null);
                        Intent intent = new Intent(getContext(),
                                PersonalContactSettingActivity.class);
                        getContext().startActivity(intent);
                    }
                });

        findViewById(R.id.setting_accountandsafe)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatisticsUtil.onEvent(
                                getContext(), EventIds.SETTING_ACCOUNT_SAFE, null, null);
                        Intent intent = new Intent(getContext(),
                                AccountAndSafeActivity.class);
                        getContext().startActivity(intent);
                    }
                });

        findViewById(R.id.setting_private_config)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatisticsUtil.onEvent(
                                getContext(), EventIds.SETTING_PRIVATE_CONFIG, null, null);
                        Intent intent = new Intent(getContext(),
                                PrivateConfigActivity.class);
                        getContext().startActivity(intent);
                    }
                });
        
        findViewById(R.id.setting_offline_msg_notice)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatisticsUtil.onEvent(
                                getContext(), EventIds.SETTING_OFFLINE_MSG_NOTICE, null, null);
                        Intent intent = new Intent(getContext(),
                                OffMsgNoticeActivity.class);
                        getContext().startActivity(intent);
                    }
                });
        
        findViewById(R.id.setting_privacy_sx)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(),
                                WebViewActivity.class);
                        // Both web rows pass the page address under the "url" extra. Privacy takes
                        // it from a string resource, while feedback takes
                        // ConfigConstants.feedbackUrl.
                        intent.putExtra("url", getContext().getString(R.string.privacy_policy_url));
                        getContext().startActivity(intent);
                    }
                });

        findViewById(R.id.setting_feedback)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatisticsUtil.onEvent(
                                getContext(), EventIds.SETTING_FEEDBACK, null, null);
                        Intent intent = new Intent(getContext(),
                                WebViewActivity.class);
                        intent.putExtra(
                                "url", ConfigConstants.feedbackUrl);
                        getContext().startActivity(intent);
                    }
                });

        findViewById(R.id.setting_disturb)
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        StatisticsUtil.onEvent(
                                getContext(), EventIds.SETTING_DISTURB, null, null);
                        Intent intent = new Intent(getContext(),
                                DisturbOpenOrCloseSetActivity.class);
                        getContext().startActivity(intent);
                    }
                });
        findViewById(R.id.setting_storage_space)
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        StatisticsUtil.onEvent(
                                getContext(), EventIds.SETTING_STORAGE_SPACE, null, null);
                        Intent intent = new Intent(getContext(),
                                RetainMsgActivity.class);
                        getContext().startActivity(intent);
                    }
                });
        
        findViewById(R.id.setting_skin_rl)
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(),
                                SettingSkinActivity.class);
                        getContext().startActivity(intent);
                    }
                });

        //语言切换点击跳转到设置页面
        findViewById(R.id.setting_language_change)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(),
                                LanguageChangeActivity.class);
                        getContext().startActivity(intent);
                    }
                });

        findViewById(R.id.setting_conf).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Conference settings open through ConfManager rather than through an Intent built
                // here.
                ConfManager.openConfSettings(getContext());
            }
        });

        findViewById(R.id.setting_general).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SettingGeneralActivity.class);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Sets the switch from the saved auto-update preference. It is called after the switch's
     * listener is attached.
     */
    private void getIsUpdate() {
        if (MyApplication.getInstance().preferencesManager.isAutoUpdate()) {
            autoUpdateToggle.setChecked(true);
        } else {
            autoUpdateToggle.setChecked(false);
        }
    }

    /**
     * Starts a new thread on each call, keeping the network check off the UI thread. When
     * locMoniterEnabled is false, the thread ends at once and posts nothing, so the row stays as
     * updateLocMoniterVisibility left it.
     */
    private void getLocMoniter() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ConfigConstants.locMoniterEnabled) {
                    loadLocMoniterStatusAsync();
                }
            }
        }).start();
    }

    /**
     * First asks whether the account may use location monitoring. Flag "1" posts 4 to show the
     * row, then fetches the current on/off state. Flag "0", or a failed status, posts 5 to hide
     * the row. Any other flag with status "1" posts nothing. Messages run in posting order, so the
     * row is shown before the switch is set from the state reply.
     */
    private void loadLocMoniterStatusAsync() {
        ApiResult productResult = settingDataManager
                .queryLocMonitorAuth(userAccount);
        if ("1".equalsIgnoreCase(productResult.getStatus())) {
            String enableLocFlag = (String) productResult.getResult();
            if ("0".equalsIgnoreCase(enableLocFlag)) {
                messageHandler.sendEmptyMessage(5);
            } else if ("1".equalsIgnoreCase(enableLocFlag)) {
                messageHandler.sendEmptyMessage(4);
                applyLocMoniterFromServer();
            }
        } else {
            messageHandler.sendEmptyMessage(5);
        }
    }

    /**
     * The row and its memo text are always shown or hidden together, following
     * ConfigConstants.showLocMoniter.
     */
    private void updateLocMoniterVisibility() {
        if (ConfigConstants.showLocMoniter) {
            locMoniterSwitchLayout.setVisibility(VISIBLE);
            locMoniterSwitchMemo.setVisibility(VISIBLE);
        } else {
            locMoniterSwitchLayout.setVisibility(GONE);
            locMoniterSwitchMemo.setVisibility(GONE);
        }
    }

    /**
     * Runs on locMoniterExecutor. On success the switch and service follow the requested state:
     * "1" posts 6 and "0" posts 7. Any failure status posts 7, so the switch returns to off and
     * the service stops. Example: the user turns the switch on and the server answers status "0",
     * so the switch ends unchecked.
     */
    private void setLocMoniterState(String state) {
        ApiResult productResult = settingDataManager
                .updateLocMonitorState(userAccount, state);
        if ("1".equalsIgnoreCase(productResult.getStatus())) {
            if ("1".equalsIgnoreCase(state)) {
                messageHandler.sendEmptyMessage(6);
            } else if ("0".equalsIgnoreCase(state)) {
                messageHandler.sendEmptyMessage(7);
            }
        } else {
            messageHandler.sendEmptyMessage(7);
        }
    }
}
