/*
 * Static entry points for the account lifecycle: password login, several logout paths, post-login
 * data preparation, background services and alarms, language and gesture-lock handling, server URL
 * setup and third-party SDK start-up. The logout methods post a progress dialog with runOnUiThread
 * and do their teardown on a new worker thread. In a finally block they hide the dialog and then
 * either broadcast "com.exit.app" locally or open the login screen. State is shared through
 * singletons and static fields (UserSession, MyApplication settings and activity stack,
 * ConfigConstants, ApiClient), so the order of steps inside each flow decides what later calls
 * read. prepareDataAsync hands off to PrepareDataTask, which calls back into this class and then
 * into PrepareDataFinishTask.
 */
package unnamed;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.js.ClearCacheDealer;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.AddFriendActivity;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.GestureLockSetActivity;
import com.ralreno.oncon.activity.LockPatternActivity;
import com.ralreno.oncon.activity.LoginActivity;
import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.core.im.core.ThirdIMCore;
import com.ralreno.oncon.api.core.im.core.UserNetInfo;
import com.ralreno.oncon.api.core.im.listener.IMLoginListener;
import com.ralreno.oncon.api.core.im.listener.IMLoginoutListener;
import com.ralreno.oncon.api.core.im.network.NetInterface;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;
import com.ralreno.oncon.app.conf.VideoConfFGService;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.app.playvideo.VideoPlayActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.PersonInfoData;
import com.ralreno.oncon.data.QueryLoginStateData;
import com.ralreno.oncon.receiver.ScreenOrHomeReceiver;
import com.ralreno.oncon.service.AppStatusService;
import com.ralreno.oncon.service.MyJobService;
import com.ralreno.oncon.service.MyService;
import com.ralreno.oncon.service.NewRecommendAttentionService;
import com.ralreno.oncon.weex.WeexSDK;
import com.ralreno.onloc.net.NetConnectMan;
import com.ralreno.onloc.receiver.LocFGService;
import com.ralreno.onloc.receiver.OnLocReceiver;
import com.ralreno.onloc.receiver.OnLocService;
import com.ralreno.onloc.receiver.ScheduledLocService;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 应用会话与核心流程管理器 - Session & Core Flow Manager
 */
public class AppSessionManager {

    /**
     * Guards the second MyService.isRunning check in stopMyServiceIfIdle, so callers on different
     * threads make the check and send the stop request one at a time.
     */
    public static final Object syncLock = new Object();

    /**
     * Switched to true by the first initX5Web call through compareAndSet, so only that caller
     * configures and starts the X5 web environment; this class never sets it back to false.
     */
    public static AtomicBoolean x5InitStarted = new AtomicBoolean(false);

    // 登录登出相关

    /**
     * 注销退出 - 按需发起服务器注销请求并广播退出程序
     */
    public static void logoutAndExit(final Activity activity, final boolean clearImCache, final boolean clearAll) {
        // The caller's-thread part runs first: the exiting dialog is posted, AppStateHelper
        // receives the current KEEP_SESSION_ON_EXIT value, and network-state listening stops
        // before any teardown starts on the worker below.
        try {
            showProgressOnUi(activity, R.string.exiting);
            AppStateHelper.setFlag(activity, ConfigConstants.KEEP_SESSION_ON_EXIT);
            NetworkStateHandler.stopListening();
            // Teardown runs off the caller's thread. handleLogoutResult inside it waits for
            // ApiClient2.logout to return a result code, so only this worker blocks on it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        stopBackgroundServices();
                        // clearImSession's clearAll parameter gets the negation of clearImCache
                        // and its clearCache parameter gets clearAll; for example
                        // clearImCache=false and clearAll=true call clearImSession(true, true).
                        clearImSession(!clearImCache, clearAll);
                        startNetMonitor();
                        cancelNotifications();
                        startFriendSync();
                        // Either tab-clearing flag empties the remembered current tab before the
                        // session branches below run.
                        if (ConfigConstants.CLEAR_TAB_ON_LOGOUT || ConfigConstants.CLEAR_TAB_ON_EXIT) {
                            ConfigConstants.currentTab = "";
                        }
                        // The server logout runs when FORCE_LOGOUT is set or the app is not in
                        // OFFLINE_MODE; with OFFLINE_MODE on and FORCE_LOGOUT off, only local
                        // state is cleared.
                        if (ConfigConstants.FORCE_LOGOUT || !ConfigConstants.OFFLINE_MODE) {
                            handleLogoutResult();
                        }
                        // Three outcomes. Without KEEP_SESSION_ON_EXIT the in-memory session is
                        // cleared but not saved. With it and keepProcess on, the same happens plus
                        // the tab reset. With it and keepProcess off, the cleared session is
                        // saved, the IM session and its data are released, Weibo authorization is
                        // removed and the logged-in setting becomes false.
                        if (!ConfigConstants.KEEP_SESSION_ON_EXIT) {
                            stopAuxTask();
                            // MyService is considered only when clearImCache is false;
                            // stopMyServiceIfIdle itself does nothing on API 21 and above or when
                            // sync is not allowed.
                            if (!clearImCache) {
                                stopMyServiceIfIdle(MyApplication.getInstance());
                            }
                            UserSession.getInstance().clearSession();
                        } else {
                            if (MyApplication.getInstance().settings.isKeepProcess()) {
                                stopAuxTask();
                                ConfigConstants.currentTab = "";
                                if (!clearImCache) {
                                    stopMyServiceIfIdle(MyApplication.getInstance());
                                }
                                UserSession.getInstance().clearSession();
                            } else {
                                // In this branch MyService is always considered, whatever
                                // clearImCache is, and saveSession runs after clearSession so the
                                // stored session is empty as well.
                                stopMyServiceIfIdle(MyApplication.getInstance());
                                UserSession.getInstance().clearSession();
                                UserSession.getInstance().saveSession();
                                ImManager.clearSession();
                                if (ImData.hasInstance()) {
                                    ImData.getInstance().release();
                                }
                                clearWeiboAuth(activity);
                                MyApplication.getInstance().settings.setLogined(Boolean.valueOf(false));
                            }
                        }
                    } catch (Throwable e) {
                        Log.error(e);
                    } finally {
                        // Always runs, even after a teardown error that was only logged: the
                        // dialog is hidden and "com.exit.app" is broadcast through LocalBroadcast.
                        hideProgress(activity);
                        Intent intent = new Intent();
                        intent.setAction("com.exit.app");
                        sendLocalBroadcast(activity, intent);
                    }
                }
            }).start();
            // Runs on the caller's thread right after the worker starts, so the stored last-active
            // time is zeroed before teardown has finished.
            MyApplication.getInstance().settings.setLastActiveTime(0L);
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * 使用账号与密码登录
     */
    public static void loginWithAccount(final Activity activity, final String account, final String password, final String countryCode, final boolean isMobile, final AccountController.LoginListener listener) {
        // Tracks the login event first. With PROGRESS_LOGIN_ENABLED a wait dialog is shown and
        // logoutWithCallback tears the old session down synchronously, then calls finish on this
        // same thread. Validation and login therefore run only after the previous session is
        // cleared. Without the flag, the same validation and login run directly further below.
        StatisticsUtil.trackEvent(activity.getApplicationContext(), EventIds.EVENT_LOGIN, null);
        if (ConfigConstants.PROGRESS_LOGIN_ENABLED) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity)activity).showProgressDialog(R.string.wait, false);
            }
            // No dialog is passed, so logoutWithCallback skips its dismiss step and runs this
            // callback straight after teardown, even when teardown threw.
            logoutWithCallback(true, null, new FinishCallback() {
                @Override
                public void finish() {
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity)activity).hideProgressDialog();
                    }
                    // An empty or whitespace-only account stops here with a prompt naming the
                    // expected field: username or mobile for mobile logins, work number otherwise.
                    // No login is attempted.
                    if (TextUtils.isEmpty(account) || account.trim().length() == 0) {
                        if (isMobile) {
                            toastMessage(activity, activity.getString(R.string.please_enter) + activity.getString(R.string.username_or_mobile));
                            return;
                        }
                        toastMessage(activity, activity.getString(R.string.please_enter) + activity.getString(R.string.work_number));
                        return;
                    }
                    // Same rule for the password, so "   " is rejected like an empty string.
                    if (TextUtils.isEmpty(password) || password.trim().length() == 0) {
                        toastMessage(activity, activity.getString(R.string.please_enter) + activity.getString(R.string.password));
                        return;
                    }
                    UserSession userSession = UserSession.getInstance();
                    userSession.clearSession();
                    // Mobile logins use account type "0" and store the input as the user id; other
                    // logins use type "1" and store it as the account.
                    if (isMobile) {
                        userSession.setAccountType("0");
                        userSession.setUserId(account);
                    } else {
                        userSession.setAccountType("1");
                        userSession.setAccount(account);
                    }
                    try {
                        userSession.setPassword(password);
                        if (isMobile) {
                            if (!TextUtils.isEmpty(countryCode)) {
                                // Only a code starting with "+" is kept, with the plus turned into
                                // "00": "+86" becomes "0086". A non-empty code without a plus is
                                // stored as null, and an empty code falls back to "0086", as for
                                // all non-mobile logins.
                                userSession.setCountryCode(countryCode.startsWith("+") ? countryCode.replace("+", "00") : null);
                            } else {
                                userSession.setCountryCode("0086");
                            }
                        } else {
                            userSession.setCountryCode("0086");
                        }
                    } catch (Exception exc) {
                        Log.error(ConfigConstants.LOG_TAG, exc.getMessage(), exc);
                    }
                    // The listener is attached before login is called, and login receives the
                    // whole UserSession filled in above, together with 30000 and password mode.
                    AccountController controller = new AccountController(activity);
                    controller.setLoginListener(listener);
                    userSession.setPassword(password);
                    controller.login(userSession, true, 30000, "", false, AccountController.LoginMode.Pwd);
                }
            });
            return;
        }
        // Same validation, session setup and login as the callback path above, run directly on the
        // caller's thread without a prior logout or wait dialog.
        if (TextUtils.isEmpty(account) || account.trim().length() == 0) {
            if (isMobile) {
                String msg = activity.getString(R.string.please_enter);
                String msg2 = activity.getString(R.string.username_or_mobile);
                msg = msg + msg2;
                toastMessage(activity, msg);
                return;
            }
            String msg = activity.getString(R.string.please_enter);
            String msg2 = activity.getString(R.string.work_number);
            msg = msg + msg2;
            toastMessage(activity, msg);
            return;
        }
        if (TextUtils.isEmpty(password) || password.trim().length() == 0) {
            String msg = activity.getString(R.string.please_enter);
            String msg2 = activity.getString(R.string.password);
            msg = msg + msg2;
            toastMessage(activity, msg);
            return;
        }
        UserSession userSession = UserSession.getInstance();
        userSession.clearSession();
        if (isMobile) {
            userSession.setAccountType("0");
            userSession.setUserId(account);
        } else {
            userSession.setAccountType("1");
            userSession.setAccount(account);
        }
        try {
            userSession.setPassword(password);
            if (isMobile) {
                if (!TextUtils.isEmpty(countryCode)) {
                    // Same rule as the callback path: "+852" becomes "00852", while "852" without
                    // a plus gives null.
                    String prefix = countryCode.startsWith("+") ? countryCode.replace("+", "00") : null;
                    userSession.setCountryCode(prefix);
                } else {
                    userSession.setCountryCode("0086");
                }
            } else {
                userSession.setCountryCode("0086");
            }
        } catch (Exception e) {
            Log.error(ConfigConstants.LOG_TAG, e.getMessage(), e);
        }
        AccountController complexOp = new AccountController(activity);
        complexOp.setLoginListener(listener);
        userSession.setPassword(password);
        complexOp.login(userSession, true, 30000, "", false, AccountController.LoginMode.Pwd);
    }

    /**
     * 注销并重新进入登录页
     */
    public static void logoutAndRelaunch(final Activity activity, final QueryLoginStateData loginData, final int titleRes, final boolean clearImCache, final boolean finishActivity) {
        // As in logoutAndExit, the dialog and AppStateHelper flag are set on the caller's thread
        // before the worker starts; here titleRes is the dialog text and the flag is always true.
        try {
            showProgressOnUi(activity, titleRes);
            AppStateHelper.setFlag(activity, true);
            NetworkStateHandler.stopListening();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // ImBootstrap.start runs before clearImSession, and clearImSession always
                        // gets clearAll=true here, with clearImCache as its cache flag.
                        ImBootstrap.start();
                        stopBackgroundServices();
                        clearImSession(true, clearImCache);
                        // The server logout needs both the config condition and finishActivity;
                        // callers through logoutActivityWithTitle always pass true.
                        if (ConfigConstants.FORCE_LOGOUT || !ConfigConstants.OFFLINE_MODE) {
                            if (finishActivity) {
                                handleLogoutResult();
                            }
                        }
                        startNetMonitor();
                        cancelNotifications();
                        startFriendSync();
                        if (ConfigConstants.CLEAR_TAB_ON_LOGOUT || ConfigConstants.CLEAR_TAB_ON_EXIT) {
                            ConfigConstants.currentTab = "";
                        }
                        // Unlike logoutAndExit, this path always does the full teardown: the
                        // cleared session is saved, the logged-in setting set false, IM state and
                        // data released, Weibo authorization removed, and the contact and message
                        // managers destroyed when they exist.
                        stopMyServiceIfIdle(MyApplication.getInstance());
                        UserSession.getInstance().clearSession();
                        UserSession.getInstance().saveSession();
                        MyApplication.getInstance().settings.setLogined(false);
                        ImManager.clearSession();
                        ConfigConstants.currentTab = "";
                        if (ImData.hasInstance()) {
                            ImData.getInstance().release();
                        }
                        clearWeiboAuth(activity);
                        MyApplication.getInstance().settings.setLogined(Boolean.valueOf(false));
                        if (ContactManager.hasInstance()) {
                            ContactManager.getInstance(MyApplication.getInstance()).onDestroy();
                        }
                        if (MessageManager.isInitialized()) {
                            MessageManager.getInstance().onDestroy();
                        }
                    } catch (Throwable t) {
                        Log.error(t);
                    } finally {
                        hideProgress(activity);
                        // Picks the next screen after teardown. With a top activity and a loadable
                        // login class, the login activity opens, carrying loginData as
                        // "QueryLoginStateData" when it is not null. With no top activity or no
                        // loadable login class, the local "com.exit.app" broadcast is sent
                        // instead.
                        if (MyApplication.getInstance().hasTopActivity()) {
                            Intent loginIntent = buildLoginIntent(activity);
                            if (loginIntent != null) {
                                if (loginData != null) {
                                    loginIntent.putExtra("QueryLoginStateData", loginData);
                                    activity.startActivity(loginIntent);
                                } else {
                                    activity.startActivity(loginIntent);
                                }
                            } else {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.exit.app");
                                sendLocalBroadcast(activity, broadcastIntent);
                            }
                        } else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.exit.app");
                            sendLocalBroadcast(activity, broadcastIntent);
                        }
                    }
                }
            }).start();
            // Both the in-memory and stored last-active times are zeroed. checkGestureLock treats
            // zero specially: modes 0 and 1 go straight to the lock screen, and other modes take
            // their first-use branch.
            MyApplication.getInstance().lastActiveTime = 0L;
            MyApplication.getInstance().settings.setLastActiveTime(0L);
        } catch (Throwable t) {
            Log.error(t);
        }
    }

    /**
     * 带弹窗与回调的退登流程
     */
    public static void logoutWithCallback(boolean clearImCache, ProgressDialog progress, FinishCallback callback) {
        // Runs synchronously on the caller's thread: stops services, clears the IM session with
        // clearAll=true, registers the call-state listener when enabled, cancels notifications,
        // starts friend sync when allowed and stores an empty session. Errors are logged, and the
        // callback still runs in finally.
        try {
            stopBackgroundServices();
            clearImSession(true, clearImCache);
            startNetMonitor();
            cancelNotifications();
            startFriendSync();
            UserSession.getInstance().clearSession();
            UserSession.getInstance().saveSession();
        } catch (Exception e) {
            Log.error(ConfigConstants.LOG_TAG, e.getMessage(), e);
        } finally {
            // With a dialog, it is dismissed before the callback; without one, the callback runs
            // directly. In both cases an exception from the callback is printed and swallowed, so
            // it never reaches the caller.
            if (progress != null) {
                progress.dismiss();
                getLoginClassName();
                if (callback != null) {
                    try {
                        callback.finish();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            } else if (callback != null) {
                try {
                    callback.finish();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    /**
     * 指定数据与标题的退登入口
     */
    public static void logoutActivityWithData(Activity activity, QueryLoginStateData loginData, boolean clearImCache) {
        // Uses the default exiting text as the dialog title and forwards to
        // logoutActivityWithTitle.
        logoutActivityWithTitle(activity, loginData, R.string.exiting, clearImCache);
    }

    /**
     * Always passes true as the server-logout gate, so only FORCE_LOGOUT and OFFLINE_MODE decide
     * whether the server is called.
     */
    public static void logoutActivityWithTitle(Activity activity, QueryLoginStateData loginData, int titleRes, boolean clearImCache) {
        logoutOnThread(activity, loginData, titleRes, clearImCache, true);
    }

    /**
     * 在主线程上启动退登
     */
    public static void logoutOnThread(final Activity activity, final QueryLoginStateData loginData, final int titleRes, final boolean clearImCache, final boolean withServerCall) {
        // logoutAndRelaunch is always entered on the main thread: called directly when already
        // there, otherwise posted through runOnUiThread. withServerCall becomes its finishActivity
        // flag.
        boolean isMainUi = isMainThread();
        if (isMainUi) {
            logoutAndRelaunch(activity, loginData, titleRes, clearImCache, withServerCall);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logoutAndRelaunch(activity, loginData, titleRes, clearImCache, withServerCall);
            }
        });
    }

    /**
     * No bar or URL is passed. So unless WEBVIEW_POPUP_DISABLED is set, PrepareDataFinishTask
     * notifies the web-view listeners instead of opening the main screen.
     */
    public static void logoutWithDialog(final Activity activity, final boolean finishActivity) {
        prepareDataAsync(activity, finishActivity, "", "");
    }

    /**
     * Statistics are set up on the caller's thread. PrepareDataTask then runs the post-login steps
     * on a new thread and hands navigation back to the UI thread.
     */
    public static void prepareDataAsync(final Activity activity, final boolean finishActivity, final String selectedBar, final String openUrl) {
        initStatisticsSetup();
        new Thread(new PrepareDataTask(activity, selectedBar, openUrl)).start();
    }

    public static void logoutActivity(Activity activity, boolean clearImCache) {
        logoutActivityWithData(activity, null, clearImCache);
    }

    /**
     * Targets whatever activity is on top of the app's stack at call time.
     */
    public static void logoutCurrentWithData(QueryLoginStateData loginData, int titleRes, boolean clearImCache) {
        Activity current = MyApplication.getInstance().activityStack.getTopActivity();
        logoutActivityWithTitle(current, loginData, titleRes, clearImCache);
    }

    /**
     * Same as logoutCurrentWithData with no login data, so the relaunched login screen gets no
     * "QueryLoginStateData" extra.
     */
    public static void logoutCurrentActivity(int titleRes, boolean clearImCache) {
        Activity current = MyApplication.getInstance().activityStack.getTopActivity();
        logoutActivityWithTitle(current, null, titleRes, clearImCache);
    }

    /**
     * Copies the current activity's menu_tag and encryptInfo extras into intent without adding a
     * bar or URL.
     */
    public static void launchWithNavExtras(Activity current, Intent intent) {
        copyNavExtras(current, intent, "", "");
    }

    public static void forwardNavExtras(Activity current, Intent intent, String selectedBar, String openUrl) {
        copyNavExtras(current, intent, selectedBar, openUrl);
    }

    /**
     * With sync allowed and the IM client logged in, it logs out with both flags. With sync
     * allowed, logged out and clearAll set, it copies the session user id into
     * ThirdIMCore.userName, initializes UserNetInfo when it has no context yet, then clears
     * ThirdIMCore. Logged out without clearAll, nothing happens. Without sync, ThirdIMCore is
     * cleared directly and clearAll is ignored.
     */
    public static void clearImSession(boolean clearAll, boolean clearCache) {
        if (ConfigConstants.isSyncAllowed()) {
            if (ImManager.isLoggedIn()) {
                ImManager.getInstance().logout(clearAll, clearCache);
            } else if (clearAll) {
                ThirdIMCore.userName = UserSession.getInstance().getUserId();
                if (UserNetInfo.context == null) {
                    UserNetInfo.getInstance().init(MyApplication.getInstance());
                }
                ThirdIMCore.clear(MyApplication.getInstance(), clearCache);
            }
        } else {
            ThirdIMCore.clear(MyApplication.getInstance(), clearCache);
        }
    }

    // 业务服务控制

    public static void initApp() {}

    /**
     * Does nothing unless AnalyticsConfig.enabled. The upload interval of 300000 ms is five
     * minutes. The server code comes from the stored enter code, and the user id, account and
     * device id are read at call time.
     */
    public static void initStatisticsSetup() {
        if (AnalyticsConfig.enabled) {
            StatisticsUtil.uploadIntervalMs = 300000L;
            StatisticsUtil.setServerCode(MyApplication.getInstance().settings.getEnterCode());
            StatisticsUtil.init(MyApplication.getInstance());
            StatisticsUtil.setUser(UserSession.getInstance().getUserId(), UserSession.getInstance().getAccount(),
                    DeviceUtil.getDeviceId(MyApplication.getInstance()));
        }
    }

    public static void initImData() {}

    /**
     * Acts only with LOGIN_RETRY_ENABLED and a non-empty account. ImLoginHelper gets the account,
     * true and no callback, and any Throwable is logged instead of thrown.
     */
    public static void connectIm() {
        if (ConfigConstants.LOGIN_RETRY_ENABLED) {
            if (UserSession.getInstance() == null || TextUtils.isEmpty(UserSession.getInstance().getAccount())) {
                return;
            }
            try {
                ImLoginHelper.getInstance().login(UserSession.getInstance().getAccount(), true, null);
            } catch (Throwable t) {
                Log.error(t);
            }
        }
    }

    /**
     * Runs in this order: core init, ThirdPartyManager, then Umeng when enabled (policy grant
     * submitted before UMConfigure.init), statistics and the application's base init. Only in the
     * main process do the Weex SDK (when enabled and available) and the X5 web environment follow.
     */
    public static void initThirdService() {
        ensureCoreInit();
        ThirdPartyManager.getInstance().init(MyApplication.getInstance());
        if (ConfigConstants.UMENG_ENABLED) {
            UMConfigure.submitPolicyGrantResult(MyApplication.getInstance(), true);
            UMConfigure.init(MyApplication.getInstance(), 1, null);
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        }
        initStatisticsSetup();
        MyApplication.getInstance().initBase();
        if (isMainProcess(MyApplication.getInstance())) {
            if (ConfigConstants.WEEX_ENABLED) {
                WeexSDK weexInstance = WeexSDK.getInstance();
                if (weexInstance != null) {
                    weexInstance.init(MyApplication.getInstance());
                }
            }
            initX5Web(MyApplication.getInstance());
        }
    }

    public static void initAnalytics() {}

    /**
     * When call-state support is enabled, this only obtains the CallStateManager instance;
     * listener registration and removal live in startNetMonitor and stopNetTask.
     */
    public static void stopNetMonitor() {
        if (ConfigConstants.CALL_STATE_ENABLED) {
            CallStateManager.getInstance();
        }
    }

    /**
     * Listeners registered under "LISTENER_AppMode" are copied into a new list before the loop,
     * null entries are skipped, and an exception from one listener is swallowed so the rest still
     * get called. notifyEnterForeground and notifyEnterBackground follow the same pattern.
     */
    public static void notifyAppModeStart() {
        ArrayList modeListeners = new ArrayList<>();
        modeListeners.addAll(MyApplication.getInstance().getListeners("LISTENER_AppMode"));
        for (int i = 0; i < modeListeners.size(); i++) {
            try {
                if (modeListeners.get(i) != null) {
                    ((AppModeListener) modeListeners.get(i)).onAppStart();
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Returns before touching FriendSyncManager when the session has no account.
     */
    public static void stopFriendSync() {
        if (TextUtils.isEmpty(UserSession.getInstance().getAccount())) {
            return;
        }
        FriendSyncManager.getInstance().stop();
    }

    /**
     * Needs both an account and FriendSyncManager.isEnabled before starting the sync.
     */
    public static void startFriendSync() {
        if (TextUtils.isEmpty(UserSession.getInstance().getAccount())) {
            return;
        }
        if (FriendSyncManager.isEnabled()) {
            FriendSyncManager.getInstance().start();
        }
    }

    // 导航处理与界面互动

    public static boolean isConfigEnabled() {
        // True only when APP_ENABLED is set and the enter code is not "9999"; a null code counts
        // as enabled because equals is called on the literal.
        return ConfigConstants.APP_ENABLED && !"9999".equals(MyApplication.getInstance().settings.getEnterCode());
    }

    /**
     * 消息页标题固定 (服务器配置未启用时不用服务器下发的标题).
     */
    public static boolean isTitleFixed() {
        // So the fixed title applies exactly when isConfigEnabled is false, including when the
        // enter code is "9999" or APP_ENABLED is off.
        return !isConfigEnabled();
    }

    /**
     * The decrypted payload must contain a comma and split into exactly two parts, mobile then
     * name; "a,b,c" splits into three parts and is ignored. A known contact gets a chat opened
     * with the normalized mobile. Anyone else opens AddFriendActivity with the normalized mobile,
     * the name and isQRCode set to true.
     */
    public static void handleQrCode(String dataStr) {
        String decoded = ParamCipher.decrypt(dataStr, ConfigConstants.QR_CODE_KEY);
        if (decoded.contains(",")) {
            String[] parts = decoded.split(",");
            if (2 == parts.length) {
                String mobile = parts[0];
                if (ContactManager.isContact(mobile, false)) {
                    PersonInfoData personData = new PersonInfoData();
                    personData.mobile = StringUtil2.normalizeMobile(mobile);
                    personData.name = parts[1];
                    personData.isQRCode = true;
                    ChatLauncher.startChat(MyApplication.getInstance(), personData.mobile);
                } else {
                    Intent intent = new Intent(MyApplication.getInstance(), AddFriendActivity.class);
                    // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, required because the activity is
                    // started from the application context rather than from an activity.
                    intent.addFlags(268435456);
                    intent.putExtra("qrcode_mobile", StringUtil2.normalizeMobile(mobile));
                    intent.putExtra("qrcode_name", parts[1]);
                    intent.putExtra("isQRCode", true);
                    MyApplication.getInstance().startActivity(intent);
                }
            }
        }
    }

    /**
     * 判断是否为主界面
     */
    public static boolean isMainActivity(Context context) {
        // Only FragmentMainActivity and its subclasses count; a null context gives false.
        return context instanceof FragmentMainActivity;
    }

    /**
     * Needs a user id. Contacts and chats are re-synced, then the login type and the contact sync
     * flag are set to "0", which later sends PrepareDataTask to resetSession and makes
     * resetSession sync contacts. Location, app lists and data are refreshed. The app center is
     * refreshed only for a non-empty enter code other than "9999". Finally
     * "ONCON_LANGUAGE_CHANGEED" is broadcast locally.
     */
    public static void onLanguageChanged() {
        if (TextUtils.isEmpty(UserSession.getInstance().getUserId())) {
            return;
        }
        ContactSyncer contactSync = new ContactSyncer(UserSession.getInstance().getUserId());
        ChatSyncer chatSync = new ChatSyncer(UserSession.getInstance().getUserId());
        contactSync.sync();
        chatSync.sync();
        DataSyncHelper.resetSync();
        UserSession.getInstance().setLoginType("0");
        new ContactStore().setSyncFlag("0", UserSession.getInstance().getUserId());
        Log.error(ConfigConstants.LOG_TAG, "切换语言,更新通讯录");
        refreshLocationQuietly(true);
        AppListRefresher.refresh();
        AppCenterUtils.refreshApps();
        DataRefresher.refreshAll();
        String serverCode = MyApplication.getInstance().settings.getEnterCode();
        if (!TextUtils.isEmpty(serverCode) && !serverCode.equals("9999")) {
            AppCenterRefresher.refresh();
        }
        AppStateHelper.reloadState(MyApplication.getInstance());
        Intent languageIntent = new Intent("ONCON_LANGUAGE_CHANGEED");
        sendAppBroadcast(languageIntent);
    }

    public static void resetSession() {
        // Location is reported with force off first; refreshLocationQuietly itself returns early
        // without IM support or an account.
        refreshLocationQuietly(false);
        // 通讯录尚未同步 (新账号, 或切换语言后标记为 "0") 时同步
        String userId = UserSession.getInstance().getUserId();
        if (!TextUtils.isEmpty(userId) && !"1".equals(new ContactStore().getSyncFlag(userId))) {
            syncPersonalContacts();
        }
    }

    /**
     * Syncs contacts for the session's current user id without checking the stored sync flag;
     * resetSession does that check before calling here.
     */
    public static void syncPersonalContacts() {
        new ContactSyncer(UserSession.getInstance().getUserId()).sync();
    }

    /**
     * Runs in this order: app state is cleared and then reloaded with the tab emptied in between,
     * sync time set to 0, the me-data cache saved, sync re-enabled and user info reset. Then comes
     * resetSession, which may start a contact sync. Chat settings are reset and all data refreshed
     * last.
     */
    public static void clearUserData() {
        AppStateHelper.clearState(MyApplication.getInstance());
        ConfigConstants.currentTab = "";
        AppStateHelper.reloadState(MyApplication.getInstance());
        MyApplication.getInstance().settings.setSyncTime(0L);
        ObjectLoader.save(MoreFragment.CACHE_KEY_ME_DATA, MyApplication.getInstance());
        DataSyncHelper.setSyncEnabled(true);
        UserInfoManager.reset(true);
        resetSession();
        ChatSettings.reset(true);
        DataRefresher.refreshAll();
    }

    /**
     * Reports only when IM is enabled, an account exists and at least REFRESH_INTERVAL_MS has
     * passed since the stored last refresh time. With a stored time of 0 the difference is the
     * whole current epoch time, so such a call reports. This method does not update the stored
     * time itself.
     */
    public static void refreshLocationIfDue(boolean force, boolean clearData) {
        if (!ConfigConstants.IM_ENABLED) {
            return;
        }
        if (TextUtils.isEmpty(UserSession.getInstance().getAccount())) {
            return;
        }
        long lastRefresh = MyApplication.getInstance().settings.getLastRefreshTime();
        long interval = System.currentTimeMillis() - lastRefresh;
        if (interval < ConfigConstants.REFRESH_INTERVAL_MS) {
            return;
        }
        LocationReporter.report(force, clearData);
    }

    /**
     * Needs a location rule. Sets a one-shot wake-up alarm two minutes (120000 ms) from now that
     * broadcasts LOC_ACTION_ALARM to OnLocReceiver inside this package. The request code and
     * intent are the same on every call and FLAG_UPDATE_CURRENT is used, so a repeat call reuses
     * the same PendingIntent and its alarm replaces the pending one.
     */
    public static void scheduleLocAlarm() {
        if (MyApplication.getInstance().settings.getLocationRule() == null) {
            Log.d("无定位规则");
            return;
        }
        Log.d("开启一个 Loc Alarm !");
        AlarmManager am = (AlarmManager) MyApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(MyApplication.getInstance(), OnLocReceiver.class);
        intent.setAction("LOC_ACTION_ALARM");
        intent.setPackage(MyApplication.getInstance().getPackageName());
        PendingIntent operation = PendingIntent.getBroadcast(MyApplication.getInstance(), 0X115C, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        long delay = 2 * 60 * 1000L;
        long triggerAt = System.currentTimeMillis() + delay;
        // Exact idle-allowed alarms on API 23 and above, exact alarms on API 19 to 22, and a plain
        // set below 19, where set is already exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, operation);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, triggerAt, operation);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, triggerAt, operation);
        }
    }

    /**
     * Same guards as refreshLocationIfDue but without the interval check, and clearData is passed
     * through.
     */
    public static void refreshLocation(boolean force, boolean clearData) {
        if (!ConfigConstants.IM_ENABLED) {
            return;
        }
        if (TextUtils.isEmpty(UserSession.getInstance().getAccount())) {
            return;
        }
        LocationReporter.report(force, clearData);
    }

    /**
     * Same as refreshLocation with clearData fixed to false.
     */
    public static void refreshLocationQuietly(boolean force) {
        if (!ConfigConstants.IM_ENABLED) {
            return;
        }
        if (TextUtils.isEmpty(UserSession.getInstance().getAccount())) {
            return;
        }
        LocationReporter.report(force, false);
    }

    /**
     * Posts to the top activity's UI thread, so it can be called from worker threads. With no top
     * activity, or one that is neither BaseActivity nor FragmentBaseActivity, nothing is shown.
     */
    public static void showToastOnUi(final String message) {
        Activity activity = MyApplication.getInstance().activityStack.getTopActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toastMessage(activity, message);
                }
            });
        }
    }

    /**
     * Resource-id version of showToastOnUi with the same rules.
     */
    public static void showToastResOnUi(final int messageRes) {
        Activity activity = MyApplication.getInstance().activityStack.getTopActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toastResId(activity, messageRes);
                }
            });
        }
    }

    /**
     * The cache handler is obtained by the class-name string given to ClearCacheDealer.getInstance
     * and receives the application context before dealCache runs.
     */
    public static void clearCache() {
        ClearCacheDealer clearDealer = ClearCacheDealer.getInstance("com.ralreno.core.util.js.cmcc.SXClearCache");
        clearDealer.setContext(MyApplication.getInstance());
        clearDealer.dealCache();
    }

    public static void notifyEnterForeground() {
        ArrayList modeListeners = new ArrayList<>();
        modeListeners.addAll(MyApplication.getInstance().getListeners("LISTENER_AppMode"));
        for (int i = 0; i < modeListeners.size(); i++) {
            try {
                if (modeListeners.get(i) != null) {
                    ((AppModeListener) modeListeners.get(i)).enterForeground();
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Calls runTasks on the BackgroundTasks instance when getInstance returns one; a null instance
     * is skipped.
     */
    public static void stopAuxTask() {
        BackgroundTasks aux = BackgroundTasks.getInstance();
        if (aux != null) {
            aux.runTasks();
        }
    }

    public static void notifyEnterBackground() {
        ArrayList modeListeners = new ArrayList<>();
        modeListeners.addAll(MyApplication.getInstance().getListeners("LISTENER_AppMode"));
        for (int i = 0; i < modeListeners.size(); i++) {
            try {
                if (modeListeners.get(i) != null) {
                    ((AppModeListener) modeListeners.get(i)).enterBackground();
                }
            } catch (Exception ignored) {}
        }
    }

    // 生命周期与后台服务

    public static void startOnLocService(Context context) {
        // Needs location support and an account. A non-null static OnLocService.mDemoService is
        // taken to mean the service is already up, so no second start is sent. 268435456 is
        // FLAG_ACTIVITY_NEW_TASK, and start failures are logged at info level.
        if (!ConfigConstants.LOC_ENABLED) {
            return;
        }
        if (TextUtils.isEmpty(UserSession.getInstance().getAccount())) {
            return;
        }
        if (OnLocService.mDemoService == null) {
            Log.error(ConfigConstants.LOG_TAG, "启动OnLocService.mDemoService服务");
            try {
                Intent intent = new Intent(context, OnLocService.class);
                intent.setFlags(268435456);
                context.startService(intent);
            } catch (Throwable t) {
                Log.info("starOnLocService:" + t.getMessage());
            }
        } else {
            Log.d("OnLocService.mDemoService服务已经启动，不需要重复启动");
        }
    }

    /**
     * Same guards as startOnLocService, so nothing is stopped when location is off or the account
     * is empty; stopBackgroundServices stops these services without those checks.
     */
    public static void stopLocServices(Context context) {
        if (!ConfigConstants.LOC_ENABLED) {
            return;
        }
        if (TextUtils.isEmpty(UserSession.getInstance().getAccount())) {
            return;
        }
        context.stopService(new Intent(context, OnLocService.class));
        context.stopService(new Intent(context, LocFGService.class));
    }

    /**
     * Cancels the two fixed notification ids and sets MyApplication.notificationsCleared to true.
     */
    public static void cancelNotifications() {
        ((NotificationManager)MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1000);
        if (!MyApplication.notificationsCleared) {
            MyApplication.notificationsCleared = true;
        }
        ((NotificationManager)MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(3023);
    }

    /**
     * The service class is loaded by name, so a build without it only logs the
     * ClassNotFoundException.
     */
    public static void startPresentService(Context context) {
        try {
            Intent intent = new Intent(context, Class.forName("com.ralreno.service.PresentService"));
            context.startService(intent);
        } catch (Throwable t) {
            Log.error(t);
        }
    }

    /**
     * A missing service class is ignored silently here; any other error is logged.
     */
    public static void stopPresentService(Context context) {
        try {
            Intent intent = new Intent(context, Class.forName("com.ralreno.service.PresentService"));
            context.stopService(intent);
        } catch (ClassNotFoundException ignored) {
        } catch (Throwable t) {
            Log.error(t);
        }
    }

    /**
     * Only on API 21 and above, and only when location, local tasks or CC support is on. Job id 1
     * is fixed, so scheduling again replaces the earlier job. On API 24 and above it is a one-shot
     * job due five minutes (300000 ms) later, with a linear five-minute backoff. Below 24 it
     * repeats every five minutes. Network type 0 means no network requirement.
     */
    public static void scheduleSyncJob(Context context) {
        if (Build.VERSION.SDK_INT >= 21 && needsBackgroundJob()) {
            JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            JobInfo.Builder builder = new JobInfo.Builder(1,
                    new ComponentName(context.getPackageName(), MyJobService.class.getName()));
            if (Build.VERSION.SDK_INT >= 24) {
                builder.setMinimumLatency(300000L);
                builder.setOverrideDeadline(300000L);
                builder.setBackoffCriteria(300000L, 0);
            } else {
                builder.setPeriodic(300000L);
            }
            builder.setRequiredNetworkType(0);
            jobScheduler.schedule(builder.build());
        }
    }

    /**
     * Acts only when sync is allowed and the device is below API 21. MyService is stopped only
     * when isRunning reports false both before and after syncLock is taken.
     */
    public static void stopMyServiceIfIdle(Context context) {
        if (!ConfigConstants.isSyncAllowed()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 21) {
            return;
        }
        if (!MyService.isRunning()) {
            synchronized (syncLock) {
                if (!MyService.isRunning()) {
                    MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), MyService.class));
                }
            }
        }
    }

    /**
     * Stops local tasks first, then the recommend-attention, location, scheduled-location,
     * foreground-location and video-conference services. AppStatusService is stopped only when it
     * reports running, and PresentService is stopped through its class name.
     */
    public static void stopBackgroundServices() {
        stopLocalTasks();
        MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), NewRecommendAttentionService.class));
        MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), OnLocService.class));
        MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), ScheduledLocService.class));
        MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), LocFGService.class));
        MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), VideoConfFGService.class));
        if (AppStatusService.isRunning()) {
            MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), AppStatusService.class));
        }
        stopPresentService(MyApplication.getInstance());
    }

    public static void flushPendingTasks() {
        PendingTaskFlusher.flush();
    }

    /**
     * Applies the chosen Locale to context's resources configuration and stores the choice in
     * settings; setLocale is used on API 17 and above, the public locale field below that.
     */
    public static void changeLanguage(Context context, String languageTag, boolean force) {
        Log.d(languageTag + "," + force);
        // "Default" or force applies the app's default language and stores "Default" rather than
        // languageTag. The Locale is built from [0] and, when the split gives it, [1].
        if ("Default".equals(languageTag) || force) {
            String[] defaultArray = AppLanguage.splitNullSafeLocaleTag(MyApplication.getInstance().defaultLanguage);
            String logStr = "";
            if (defaultArray == null) {
                logStr = "split is null";
            } else if (defaultArray.length == 0) {
                logStr = "split lenth is 0";
            } else if (defaultArray.length == 1) {
                logStr = defaultArray[0];
            } else {
                logStr = defaultArray[0] + "," + defaultArray[1];
            }
            Log.d(logStr);
            // Two parts give Locale(language, country), for example {"zh", "CN"} gives zh_CN; a
            // single part gives a language-only Locale.
            Locale targetLocale = defaultArray.length > 1 ? new Locale(defaultArray[0], defaultArray[1]) : new Locale(defaultArray[0]);
            Configuration config = context.getResources().getConfiguration();
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(targetLocale);
            } else {
                config.locale = targetLocale;
            }
            context.getResources().updateConfiguration(config, metrics);
            MyApplication.getInstance().settings.setSystemLanguage("Default");
            return;
        }
        // An explicit tag is split and built the same way and is stored exactly as given.
        String[] parts = AppLanguage.splitNullSafeLocaleTag(languageTag);
        String logStr = "";
        if (parts == null) {
            logStr = "split is null";
        } else if (parts.length == 0) {
            logStr = "split lenth is 0";
        } else if (parts.length == 1) {
            logStr = parts[0];
        } else {
            logStr = parts[0] + "," + parts[1];
        }
        Log.d(logStr);
        Locale targetLocale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Configuration config = context.getResources().getConfiguration();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(targetLocale);
        } else {
            config.locale = targetLocale;
        }
        context.getResources().updateConfiguration(config, metrics);
        MyApplication.getInstance().settings.setSystemLanguage(languageTag);
    }

    /**
     * Accepts null; an exception from close is logged and not rethrown.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        try {
            cursor.close();
        } catch (Exception e) {
            Log.error(e);
        }
    }

    public static void checkGestureLock(Context context, boolean finishDifferent) {
        // Runs only when finishDifferent is true, the session has a user id and context is the top
        // activity of the app's stack; any other call returns without changing the last-active
        // time.
        if (!finishDifferent || TextUtils.isEmpty(UserSession.getInstance().getUserId())) {
            return;
        }
        // 这里直接判断前台顶层 Activity
        if (MyApplication.getInstance().activityStack.getTopActivity() != context) {
            return;
        }
        // The gesture mode decides which rule applies: modes 0 and 1 use the in-memory time and
        // LOCK_TIMEOUT_MS, every other mode uses the stored time and the user's lock minutes.
        int operation = GestureLockSetActivity.getGestureMode();
        GestureStore store = new GestureStore(context);
        if (operation == 0 || operation == 1) {
            // The lock screen is skipped only when the screen is on, the in-memory time is
            // non-zero and a pattern is stored, unless home was pressed and more than
            // LOCK_TIMEOUT_MS has passed. A skip refreshes the in-memory time. Any other case,
            // such as a zero time right after logout, opens LockPatternActivity.
            if (ScreenOrHomeReceiver.currentState == ScreenOrHomeReceiver.STATE_SCREEN_ON && MyApplication.getInstance().lastActiveTime != 0L) {
                if (!(ScreenOrHomeReceiver.homeKeyPressed &&
                    (System.currentTimeMillis() - MyApplication.getInstance().lastActiveTime > ConfigConstants.LOCK_TIMEOUT_MS))) {
                    if (!TextUtils.isEmpty(store.getGesturePattern())) {
                        MyApplication.getInstance().lastActiveTime = System.currentTimeMillis();
                        return;
                    }
                }
            }
            Intent intent = new Intent(context, LockPatternActivity.class);
            context.startActivity(intent);
        } else {
            // Other modes act only with GESTURE_LOCK_ENABLED, and the in-memory time is first
            // replaced by the stored last-active time.
            if (ConfigConstants.GESTURE_LOCK_ENABLED) {
                int lockType = MyApplication.getInstance().settings.getHandLockType();
                MyApplication.getInstance().lastActiveTime = MyApplication.getInstance().settings.getLastActiveTime();
                // A zero stored time opens the lock screen only when no pattern is stored and the
                // lock type is 2; otherwise it just stamps the current time.
                if (MyApplication.getInstance().lastActiveTime == 0L) {
                    if (TextUtils.isEmpty(store.getGesturePattern()) && lockType == 2) {
                        Intent intent = new Intent(context, LockPatternActivity.class);
                        context.startActivity(intent);
                    } else {
                        MyApplication.getInstance().settings.setLastActiveTime(System.currentTimeMillis());
                    }
                } else {
                    // A non-zero time locks when the lock is forced and the screen is not on, or
                    // when home was pressed and more than the lock minutes have passed. With 5
                    // minutes the limit is 5*60*1000 = 300000 ms, so 360000 ms since the last
                    // activity locks. Without a lock, the stored time is stamped again.
                    if ((ConfigConstants.GESTURE_LOCK_FORCED && ScreenOrHomeReceiver.currentState != ScreenOrHomeReceiver.STATE_SCREEN_ON)
                            || (ScreenOrHomeReceiver.homeKeyPressed &&
                                    (System.currentTimeMillis() - MyApplication.getInstance().lastActiveTime > MyApplication.getInstance().settings.getLockMinutes() * 60L * 1000L))) {
                        // A stored pattern with lock type 2 opens the pattern screen; any other
                        // setup opens LoginActivity with EXTRA_DESTORY set to false.
                        if (!TextUtils.isEmpty(store.getGesturePattern()) && lockType == 2) {
                            Intent intent = new Intent(context, LockPatternActivity.class);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.putExtra("EXTRA_DESTORY", false);
                            context.startActivity(intent);
                        }
                    } else {
                        MyApplication.getInstance().settings.setLastActiveTime(System.currentTimeMillis());
                    }
                }
            }
        }
    }

    // 操作辅助与运维

    public static void showProgressOnUi(final Activity activity, final int messageRes) {
        // A null activity is ignored. The dialog is posted through runOnUiThread so worker threads
        // can call this, and only BaseActivity and FragmentBaseActivity show it.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity)activity).showProgressDialog(messageRes, false);
                } else if (activity instanceof FragmentBaseActivity) {
                    ((FragmentBaseActivity)activity).showProgressDialog(messageRes, false);
                }
            }
        });
    }

    /**
     * Unregisters the listener added by startNetMonitor when call-state support is enabled.
     */
    public static void stopNetTask() {
        if (ConfigConstants.CALL_STATE_ENABLED) {
            CallStateManager.getInstance().unregisterListener();
        }
    }

    /**
     * Removes Weibo authorization only when the Sina platform is configured and the activity is
     * one of the two base types; other activities are left as they are.
     */
    public static void clearWeiboAuth(Activity activity) {
        if (activity instanceof BaseActivity) {
            if (PlatformConfig.getPlatform(SHARE_MEDIA.SINA).isConfigured()) {
                ((BaseActivity) activity).removeWeiboAuthors();
            }
        } else if (activity instanceof FragmentBaseActivity) {
            if (PlatformConfig.getPlatform(SHARE_MEDIA.SINA).isConfigured()) {
                ((FragmentBaseActivity) activity).removeWeiboAuthors();
            }
        }
    }

    /**
     * Copies server-sent domains and URLs into static fields. Keys without a special case become
     * null when missing. The exceptions: IM_HOST falls back to IM_DOMAIN, DELETE_URL keeps its old
     * value, EDIT_SCHOOL_INFO becomes "", and ANALYTICS_UPLOAD changes the upload URL only when
     * present and non-empty. The one common_https value feeds ApiClient, NetInterface and
     * HttpConfig.
     */
    public static void applyServerConfig(HashMap<String, String> configMap) {
        ApiClient.sipDomain = configMap.get("SIP_DOMAIN");
        ApiClient.imDomain = configMap.get("IM_DOMAIN");
        SIXmppAccout.host = configMap.containsKey("IM_HOST") ? configMap.get("IM_HOST") : ApiClient.imDomain;
        ApiClient.conferenceDomain = configMap.get("CONFERENCE_DOMAIN");
        ApiClient.commonHttps = configMap.get("common_https");
        NetInterface.common_https = configMap.get("common_https");
        HttpConfig.baseUrl = configMap.get("common_https");
        FastdfsHttp.UPLOAD_URL = configMap.get("UPLOAD_URL");
        FastdfsHttp.DOWNLOAD_URL = configMap.get("DOWNLOAD_URL");
        if (configMap.get("DELETE_URL") != null) {
            FastdfsHttp.DELETE_URL = configMap.get("DELETE_URL");
        }
        NetConnectMan.HTTP_ADDRESS = configMap.get("HTTP_ADDRESS");
        NetConnectMan.UPLOAD_URL = configMap.get("UPLOAD_URL_ONLOC");
        ConfigConstants.createTeamUrl = configMap.get("NOW_CREATE_TEAM");
        ConfigConstants.manageTeamUrl = configMap.get("NOW_MANAGER_TEAM");
        ConfigConstants.closeTeamUrl = configMap.get("CLOSE_TEAM");
        ConfigConstants.personInfoUrl = configMap.get("PERSION_INFO");
        ConfigConstants.publishActivityUrl = configMap.get("PUBLISH_ACTIVITY");
        ConfigConstants.publishTopicUrl = configMap.get("PUBLISH_TOPIC");
        ConfigConstants.addressTestUrl = configMap.get("address_test");
        ConfigConstants.clubUrl = configMap.get("URL_CLUB");
        ConfigConstants.fileServiceUrl = configMap.get("URL_FILE_SERVICE");
        ConfigConstants.editSchoolInfoUrl = configMap.containsKey("EDIT_SCHOOL_INFO") ? configMap.get("EDIT_SCHOOL_INFO") : "";
        ConfigConstants.reportUrl = configMap.get("url_report_request");
        ConfigConstants.syncPersonalPutUrl = configMap.get("address_syncpersonalcontact_put");
        ConfigConstants.syncPersonalGetUrl = configMap.get("address_syncpersonalcontact_get");
        ConfigConstants.connectionsCardUrl = configMap.get("CONNECTINOS_CARD_ADDRESS");
        ConfigConstants.signOtherUrl = configMap.get("sign_other_address");
        ConfigConstants.signInternalUrl = configMap.get("sign_ralreno_address");
        ConfigConstants.masPushUrl = configMap.get("mas_push");
        ConfigConstants.qrcodePrefix = configMap.get("QRCODE_PREFIX");
        if (configMap.containsKey("ANALYTICS_UPLOAD")) {
            String uploadUrl = configMap.get("ANALYTICS_UPLOAD");
            if (!TextUtils.isEmpty(uploadUrl)) {
                AnalyticsConfig.uploadUrl = uploadUrl;
            }
        }
    }

    /**
     * Limits the broadcast to this app's package; a null intent is ignored.
     */
    public static void sendPackageBroadcast(Context context, Intent intent) {
        if (intent != null) {
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    /**
     * Sends through the in-app LocalBroadcast with the application context, as the
     * "ONCON_LANGUAGE_CHANGEED" notice does.
     */
    public static void sendAppBroadcast(Intent intent) {
        sendLocalBroadcast(MyApplication.getInstance(), intent);
    }

    /**
     * Registration errors are logged, not thrown, so the caller continues either way.
     */
    public static void registerLocalReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        try {
            LocalBroadcast.getInstance(context).register(receiver, filter);
        } catch (Throwable t) {
            Log.error(t);
        }
    }

    /**
     * Unregister errors are logged and swallowed in the same way.
     */
    public static void unregisterLocalReceiver(Context context, BroadcastReceiver receiver) {
        try {
            LocalBroadcast.getInstance(context).unregister(receiver);
        } catch (Throwable t) {
            Log.error(t);
        }
    }

    /**
     * Needs sync to be allowed; groups are synced through the IM manager's group manager.
     */
    public static void syncGroups() {
        if (!ConfigConstants.isSyncAllowed()) {
            return;
        }
        ImManager.getInstance().getGroupManager().synGroups();
    }

    /**
     * Needs LOCAL_TASKS_ENABLED and stops the manager only while it reports running.
     */
    public static void stopLocalTasks() {
        if (!ConfigConstants.LOCAL_TASKS_ENABLED) {
            return;
        }
        if (LocalTaskManager.isRunning()) {
            LocalTaskManager.getInstance().stop();
        }
    }

    /**
     * Logs the account, then skips ThirdIMCore.init when it is empty.
     */
    public static void initThirdIm() {
        String account = UserSession.getInstance().getAccount();
        Log.d(account);
        if (TextUtils.isEmpty(account)) {
            return;
        }
        ThirdIMCore.init(MyApplication.getInstance(), account);
    }

    /**
     * Reads only the stored logged-in setting, which the logout flows set to false.
     */
    public static boolean isSessionActive() {
        if (MyApplication.getInstance().settings.isLogined()) {
            return true;
        }
        return false;
    }

    public static boolean hasAccount() {
        return !TextUtils.isEmpty(UserSession.getInstance().getAccount());
    }

    /**
     * Sets the fields listed here to empty strings. HttpConfig.baseUrl, SIXmppAccout.host,
     * FastdfsHttp.DELETE_URL, editSchoolInfoUrl and the analytics upload URL keep whatever
     * applyServerConfig last set.
     */
    public static void clearServerUrls() {
        ApiClient.sipDomain = "";
        ApiClient.imDomain = "";
        ApiClient.conferenceDomain = "";
        ApiClient.commonHttps = "";
        NetInterface.common_https = "";
        FastdfsHttp.UPLOAD_URL = "";
        FastdfsHttp.DOWNLOAD_URL = "";
        NetConnectMan.HTTP_ADDRESS = "";
        NetConnectMan.UPLOAD_URL = "";
        ConfigConstants.createTeamUrl = "";
        ConfigConstants.manageTeamUrl = "";
        ConfigConstants.closeTeamUrl = "";
        ConfigConstants.personInfoUrl = "";
        ConfigConstants.publishActivityUrl = "";
        ConfigConstants.publishTopicUrl = "";
        ConfigConstants.addressTestUrl = "";
        ConfigConstants.clubUrl = "";
        ConfigConstants.fileServiceUrl = "";
        ConfigConstants.reportUrl = "";
        ConfigConstants.syncPersonalPutUrl = "";
        ConfigConstants.syncPersonalGetUrl = "";
        ConfigConstants.connectionsCardUrl = "";
        ConfigConstants.signOtherUrl = "";
        ConfigConstants.signInternalUrl = "";
        ConfigConstants.masPushUrl = "";
        ConfigConstants.qrcodePrefix = "";
    }

    /**
     * Without sync, ThirdIMCore is always initialized; with sync, only on API 21 and above.
     */
    public static void initThirdImOnStart() {
        if (!ConfigConstants.isSyncAllowed()) {
            initThirdIm();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            initThirdIm();
        }
    }

    /**
     * Skips init when CoreInitHelper already reports being initialized.
     */
    public static void ensureCoreInit() {
        if (!CoreInitHelper.isInitialized()) {
            CoreInitHelper.init(MyApplication.getInstance());
        }
    }

    /**
     * Without sync, only ThirdIMCore is initialized. With sync, a logged-in IM client is checked
     * against the session user, and a logged-out one goes through loginIm. Exceptions, including
     * from a missing current user, are logged.
     */
    public static void checkLoginState() {
        if (!ConfigConstants.isSyncAllowed()) {
            initThirdIm();
            return;
        }
        try {
            if (ImManager.isLoggedIn()) {
                // A username mismatch goes through logoutIm, which clears IM data and logs in
                // again; a match just reconnects.
                if (!UserSession.getInstance().getUsername().equals(ImManager.getInstance().getCurrentUser().getUsername())) {
                    logoutIm();
                } else {
                    ImManager.getInstance().reconnect();
                }
            } else {
                loginIm();
            }
        } catch (Exception ex) {
            Log.error(ex);
        }
    }

    /**
     * Calls ApiClient2.logout on the current thread and treats result code "0" as success, which
     * runs SessionCleanup; any other code is only logged. Its callers in this class run it on
     * worker threads.
     */
    public static void handleLogoutResult() {
        if ("0".equals(new ApiClient2(MyApplication.getInstance()).logout().getCode())) {
            Log.error("", "登出成功");
            SessionCleanup.cleanup();
        } else {
            Log.error("", "登出失败");
        }
    }

    /**
     * Compares the ids of the main looper's thread and the current thread.
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }

    /**
     * 释放第三方组件并结束当前进程
     */
    public static void killProcess() {
        // Release errors are ignored so that MobclickAgent.onKillProcess and the kill still run;
        // killProcess ends this process, so code after a call here does not run.
        try {
            ThirdPartyManager.getInstance().release();
        } catch (Exception ignored) {}
        MobclickAgent.onKillProcess(MyApplication.getInstance());
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Obtains the ThirdPartyManager instance before SdkInitializer.init runs with the given
     * context.
     */
    public static void initThirdParty(Context appContext) {
        ThirdPartyManager.getInstance();
        SdkInitializer.init(appContext);
    }

    /**
     * compareAndSet lets only the first caller configure X5. The speedy class loader is turned off
     * and the dex-loader service and private class loader turned on, and these settings are
     * applied before initX5Environment starts with the application context. When view init
     * finishes, its result is logged and, with X5_VIEW_INIT_ENABLED, the AppStateHelper flag is
     * set to false.
     */
    public static void initX5Web(final Context appContext) {
        if (x5InitStarted.compareAndSet(false, true)) {
            QbSdk.PreInitCallback preInitCallback = new QbSdk.PreInitCallback() {
                @Override
                public void onCoreInitFinished() {
                    Log.d("no param");
                }

                @Override
                public void onViewInitFinished(boolean initSuccess) {
                    Log.warn(initSuccess);
                    if (ConfigConstants.X5_VIEW_INIT_ENABLED) {
                        AppStateHelper.setFlag(appContext, false);
                    }
                }
            };
            HashMap<String, Object> settings = new HashMap<String, Object>();
            settings.put("use_speedy_classloader", false);
            settings.put("use_dexloader_service", true);
            settings.put("use_private_classloader", true);
            QbSdk.initTbsSettings(settings);
            QbSdk.initX5Environment(appContext.getApplicationContext(), preInitCallback);
        }
    }

    /**
     * True when this process's name equals the package name; a null process name gives false.
     */
    public static boolean isMainProcess(Context context) {
        return TextUtils.equals(context.getPackageName(), ProcessUtil.getProcessName(context));
    }

    /**
     * Needs Umeng enabled. Turns Umeng logging off, reads UMENG_APPKEY and UMENG_CHANNEL from the
     * manifest meta-data and pre-initializes with them. No meta-data means no pre-init, and any
     * Throwable is printed.
     */
    public static void preInitUmeng(final Context context) {
        if (!ConfigConstants.UMENG_ENABLED) {
            return;
        }
        try {
            UMConfigure.setLogEnabled(false);
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData == null) {
                return;
            }
            UMConfigure.preInit(context, metaData.getString("UMENG_APPKEY"), metaData.getString("UMENG_CHANNEL"));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * True when location, local tasks or CC support is on; scheduleSyncJob uses it as its gate.
     */
    public static boolean needsBackgroundJob() {
        return ConfigConstants.LOC_ENABLED || ConfigConstants.LOCAL_TASKS_ENABLED || ConfigConstants.CC_ENABLED;
    }

    /**
     * Returns "" when the package manager cannot find this package.
     */
    public static String getProcessPackageName(Context context) {
        String pkgName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 16384);
            pkgName = pi.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pkgName;
    }

    /**
     * The class name comes from the main_class_name string resource; a class that cannot be loaded
     * returns null.
     */
    public static Class getMainClass() {
        try {
            return Class.forName(MyApplication.getInstance().getString(R.string.main_class_name));
        } catch (Exception e) {
            e.getStackTrace();
            return null;
        }
    }

    public static Intent buildMainIntent(Context context) {
        return new Intent(context, getMainClass());
    }

    /**
     * Resolves the login_class string resource to a loaded class name, or null when loading fails.
     */
    public static String getLoginClassName() {
        try {
            return Class.forName(MyApplication.getInstance().getString(R.string.login_class)).getName();
        } catch (Exception e) {
            e.getStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the class cannot be loaded; logoutAndRelaunch then sends the exit
     * broadcast instead of opening a screen.
     */
    public static Intent buildLoginIntent(Context context) {
        try {
            return new Intent(context, Class.forName(context.getString(R.string.login_class)));
        } catch (Exception e) {
            e.getStackTrace();
            return null;
        }
    }

    /**
     * Flag 0 asks for basic package info; a NameNotFoundException leaves info null, giving false.
     */
    public static boolean isPackageInstalled(String packageName) {
        PackageInfo info = null;
        try {
            info = MyApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ignored) {}
        return info != null;
    }

    /**
     * Registers the call-state listener when enabled; the logout flows call this after stopping
     * the background services.
     */
    public static void startNetMonitor() {
        if (ConfigConstants.CALL_STATE_ENABLED) {
            CallStateManager.registerListener();
        }
    }

    /**
     * Unlike stopMyServiceIfIdle, this stops MyService below API 21 without checking whether it
     * runs and without taking syncLock.
     */
    public static void stopMyServiceLegacy() {
        if (!ConfigConstants.isSyncAllowed()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), MyService.class));
    }

    /**
     * Clears the IM session and releases IM data, then logs in again through loginIm.
     */
    public static void logoutIm() {
        ImManager.clearSession();
        if (ImData.hasInstance()) {
            ImData.getInstance().release();
        }
        loginIm();
    }

    /**
     * Both IM singletons are created before login. Success and error both end in
     * initThirdImOnStart, so ThirdIMCore setup happens whatever the IM result is.
     */
    public static void loginIm() {
        ImManager.getInstance();
        ImData.getInstance();
        ImManager.getInstance().login(new IMLoginListener() {
            @Override
            public void onError(IMLoginoutListener.ERRORCODE errorCode, String msg) {
                initThirdImOnStart();
            }

            @Override
            public void onSuccess() {
                initThirdImOnStart();
            }
        });
    }

    /**
     * Tracks the event, then opens IMMessageListActivity. Without stored account data or extras,
     * or when either the entrance name or the entrance data is empty, it passes DEFAULT_LIST_DATA.
     * With both present it passes the entrance data, and the feedback title from resources as
     * "entrance" rather than the stored name.
     */
    public static void openMessageList(final Context context) {
        StatisticsUtil.trackEventWithParams(context.getApplicationContext(), EventIds.EVENT_OPEN_FEEDBACK, null, null);
        AccountData accountData = (AccountData) ObjectLoader.load(AccountStoreKeys.ACCOUNT_DATA_KEY, MyApplication.getInstance());
        if (accountData == null || accountData.extras == null) {
            Intent intent = new Intent(context, IMMessageListActivity.class);
            intent.putExtra("data", ConfigConstants.DEFAULT_LIST_DATA);
            context.startActivity(intent);
            return;
        }
        String entranceName = (accountData.extras.values.get(AccountKeys.KEY_ENTRANCE) != null) ? accountData.extras.values.get(AccountKeys.KEY_ENTRANCE).value : "";
        String entranceData = (accountData.extras.values.get(AccountKeys.KEY_DATA) != null) ? accountData.extras.values.get(AccountKeys.KEY_DATA).value : "";
        if (!TextUtils.isEmpty(entranceName) && !TextUtils.isEmpty(entranceData)) {
            Intent intent = new Intent(context, IMMessageListActivity.class);
            intent.putExtra("entrance", ResourceManager.getInstance().getString(R.string.feedback));
            intent.putExtra("data", entranceData);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, IMMessageListActivity.class);
            intent.putExtra("data", ConfigConstants.DEFAULT_LIST_DATA);
            context.startActivity(intent);
        }
    }

    /**
     * With com.android.launcher installed, it tries the launcher2 component, then the older
     * launcher component, then a plain HOME intent; without that package, the HOME intent is used
     * directly. 268435456 is FLAG_ACTIVITY_NEW_TASK.
     */
    public static void goToLauncher(Context context) {
        if (isPackageInstalled("com.android.launcher")) {
            try {
                Intent intent = new Intent();
                intent.setFlags(268435456);
                intent.setComponent(new ComponentName("com.android.launcher", "com.android.launcher2.Launcher"));
                context.startActivity(intent);
            } catch (Exception e) {
                try {
                    Intent intent = new Intent();
                    intent.setFlags(268435456);
                    intent.setComponent(new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));
                    context.startActivity(intent);
                } catch (Exception e2) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    context.startActivity(intent);
                }
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            context.startActivity(intent);
        }
    }

    /**
     * Null-safe counterpart of showProgressOnUi, also posted to the UI thread.
     */
    public static void hideProgress(final Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity)activity).hideProgressDialog();
                } else if (activity instanceof FragmentBaseActivity) {
                    ((FragmentBaseActivity)activity).hideProgressDialog();
                }
            }
        });
    }

    /**
     * Does nothing for contexts that are neither base activity type.
     */
    public static void toastMessage(Context context, String message) {
        if (context instanceof BaseActivity) {
            ((BaseActivity)context).toastToMessage(message);
        } else if (context instanceof FragmentBaseActivity) {
            ((FragmentBaseActivity)context).toastToMessage(message);
        }
    }

    /**
     * Resource-id version of toastMessage with the same type check.
     */
    public static void toastResId(Context context, int messageRes) {
        if (context instanceof BaseActivity) {
            ((BaseActivity)context).toastToMessage(messageRes);
        } else if (context instanceof FragmentBaseActivity) {
            ((FragmentBaseActivity)context).toastToMessage(messageRes);
        }
    }

    /**
     * Used for the "com.exit.app" broadcast at the end of each logout flow.
     */
    public static void sendLocalBroadcast(Context context, Intent intent) {
        LocalBroadcast.getInstance(context).send(intent);
    }

    /**
     * menu_tag and encryptInfo are copied only when the current intent has them. selectedBar and
     * openUrl are added only when non-empty, so passing "" adds nothing.
     */
    public static void copyNavExtras(Activity current, Intent intent, String selectedBar, String openUrl) {
        if (current.getIntent().hasExtra("menu_tag")) {
            intent.putExtra("menu_tag", current.getIntent().getStringExtra("menu_tag"));
        }
        if (current.getIntent().hasExtra("encryptInfo")) {
            intent.putExtra("encryptInfo", current.getIntent().getStringExtra("encryptInfo"));
        }
        if (!TextUtils.isEmpty(selectedBar)) {
            intent.putExtra("selectedBar", selectedBar);
        }
        if (!TextUtils.isEmpty(openUrl)) {
            intent.putExtra("openUrl", openUrl);
        }
    }

    /**
     * Puts the cover, local and remote paths and URLs under the fixed extra keys that
     * VideoPlayActivity is started with.
     */
    public static void openVideoPlayer(Context context, String coverPath, String coverUrl, String localPath, String remoteUrl, String downloadUrl) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("coverPath", coverPath);
        intent.putExtra("coverUrl", coverUrl);
        intent.putExtra("local_path", localPath);
        intent.putExtra("remote_url", remoteUrl);
        intent.putExtra("download_url", downloadUrl);
        context.startActivity(intent);
    }

}
