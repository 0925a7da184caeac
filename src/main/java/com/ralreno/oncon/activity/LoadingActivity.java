/*
 * Runs the splash screen shown at app start and decides where the user goes next. onCreate checks
 * the app signature, may jump straight to login or to the user guide, and otherwise shows the
 * splash image through setValues. With a non-zero splash duration, a countdown text and a delayed
 * task both lead to routeByLoginState, which can log in on a worker thread, enter as a guest, or
 * open the login screen. Login results come back through onLogined, and failures are posted to the
 * handler. Before each hand-off, copyIntentExtras copies selected extras and URI data from the
 * launching intent onto the next intent.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import unnamed.AccountController;
import unnamed.AccountManager;
import unnamed.AlertDialogHelper;
import unnamed.AppConfig;
import unnamed.AppGuideManager;
import unnamed.AppSessionManager;
import unnamed.AppStateHelper;
import unnamed.BottomBarBinder;
import unnamed.ChatSyncManager;
import unnamed.SignatureVerifier;
import unnamed.StartupInitializer;
import unnamed.SyncManager;
import unnamed.UserSession;

/**
 * 加载页面
 */
public class LoadingActivity extends BaseActivity implements AccountController.LoginListener {
    /**
     * Matches the literal 1 tested in handleMessage; onLogined sets it on failure messages.
     */
    public static final int MSG_LOGIN_FAIL = 1;

    /**
     * Built in onCreate with this activity as listener, so login results arrive in onLogined.
     */
    public AccountController loginController;

    public static final int CODE_NINE = 9;
    public static final int CODE_TEN = 10;
    public static final int CODE_TWELVE = 12;


    public ImageView loadingImage;
    /**
     * Shows the remaining seconds and also works as a skip button in onClick.
     */
    public TextView restTimeText;
    public UserSession userSession;

    /**
     * Read from a string resource when the class is first loaded; handed to the user guide as its
     * nextActivity extra.
     */
    public static final String loadingClassName = MyApplication.getInstance().getString(R.string.loading_class_name);//启动Activity字符串
    public static final String GESTURE_LOCK_ACTIVITY_CLASS_NAME = "com.ralreno.oncon.activity.GestureLockSetActivity";//设置手势activity
    public static final String MAIN_ACTIVITY_KEY = "main_activity";

    /**
     * Used as the splash image and as the Glide error fallback; any value of 0 or less makes
     * setValues set no image.
     */
    public static int defaultImageResId = R.drawable.bg_load;

    /**
     * Started in setValues with the splash duration and a 1000 ms interval; it only updates text,
     * while delayedEnterTask does the navigation.
     */
    public class RestCountDownTimer extends CountDownTimer {
        public RestCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            restTimeText.setText(getString(R.string.prepare_data));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds, truncated: 2500 ms left shows 2.
            restTimeText.setText(getString(R.string.rest_time_to_enter, Long.valueOf(millisUntilFinished / 1000)));
        }

    }

    public RestCountDownTimer countDownTimer;
    /**
     * Kept so onClick and stopCountdown can remove it from the handler before it fires.
     */
    public Runnable delayedEnterTask;


    /**
     * Created with the activity on the main thread, so handleMessage runs there even when the
     * message comes from the login worker thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                String result = (String) msg.obj;
                // An empty result falls back to the "login" and "fail" strings joined by a space.
                toastToMessage(TextUtils.isEmpty(result) ? getString(R.string.login) + " "
                        + getString(R.string.fail) : result);
                startLoginActivity();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.restTime) {
            // Disabling the text and removing both timers keeps routeByLoginState from running a
            // second time when the delayed task would have fired.
            restTimeText.setEnabled(false);
            restTimeText.setText(R.string.prepare_data);
            if (delayedEnterTask != null) {
                handler.removeCallbacks(delayedEnterTask);
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            routeByLoginState();
        }
        else if (id == R.id.loading_image) {
            if (AppGuideManager.getInstance().isSplashClickDisabled()) {
                return;
            }

            // An empty jump URL makes a tap on the image do nothing.
            String url = MyApplication.getInstance().settings.getJumpUrl();
            if (!TextUtils.isEmpty(url)) {
                if (!AppConfig.loginNotRequired) {
                    Intent intent = new Intent(LoadingActivity.this, WebViewActivity.class);
                    // With the gesture lock on, the next activity is the gesture lock screen; the
                    // URL and launch extras are not passed on here.
                    if (AppConfig.gestureLockEnabled) {
                        intent.putExtra("nextActivity", GESTURE_LOCK_ACTIVITY_CLASS_NAME);
                        startActivity(intent);
                        stopCountdown();
                        finish();
                    }
                    else {
                        // Records auto-login reason "2" and passes the jump URL with the
                        // main-activity key as the next target.
                        userSession = UserSession.getInstance();
                        userSession.setAutoLoginReason("2");
                        intent.putExtra("nextActivity", MAIN_ACTIVITY_KEY);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        if (countDownTimer != null) {
                            countDownTimer.cancel();// 停止更新时间
                        }
                        if (delayedEnterTask != null) {
                            handler.removeCallbacks(delayedEnterTask);// 停止计时器
                        }
                        finish();
                    }

                } else {
                    // When login is not required, the jump URL is not attached; only the launch
                    // intent's extras are copied.
                    Intent intent = new Intent(LoadingActivity.this, WebViewActivity.class);
                    if (AppConfig.gestureLockEnabled) {// 如果设置手势密码
                        intent.putExtra("nextActivity", GESTURE_LOCK_ACTIVITY_CLASS_NAME);
                        copyIntentExtras(intent);
                        startActivity(intent);
                    }
                    else {
                        intent.putExtra("nextActivity", AppSessionManager.getMainClass().getName());
                        copyIntentExtras(intent);
                        startActivity(intent);
                    }
                    stopCountdown();
                    finish();
                }
            }
        }
    }

    /**
     * Carries the launching intent's data onto the next intent: menu_tag, the QRCC query value as
     * encryptInfo, a Base64 scheme URL and a URL-decoded chat id as schemeUrl, extras through
     * BottomBarBinder, and ext49Msg. The chat id is handled last, so when both are present its
     * schemeUrl replaces the scheme one.
     */
    private void copyIntentExtras(Intent intent) {
        if (getIntent().hasExtra("menu_tag")) {
            String menu_tag = getIntent().getStringExtra("menu_tag");
            intent.putExtra("menu_tag", menu_tag);
        }
        Uri uri = getIntent().getData();
        if (uri != null) {
            Log.debug("data: " + uri);
            String encrypt = uri.getQueryParameter("QRCC");
            if (!TextUtils.isEmpty(encrypt)) {
                intent.putExtra("encryptInfo", encrypt);
            }
            // 支持自定义scheme
            String queryString = uri.getQuery();
            // The scheme URL is read only when the URI has a query string.
            if (!TextUtils.isEmpty(queryString)) {
                Log.debug("scheme: " + uri.getScheme());
                Log.debug("queryString: " + uri.getQuery());
                Log.debug("queryParameter: " + uri.getQueryParameter("openweb"));


                String encryptUrl = uri.getQueryParameter(AppConfig.schemeUrlParamKey);
                if (!TextUtils.isEmpty(encryptUrl)) {
                    try {
                        // Input that is not valid Base64 makes decode throw
                        // IllegalArgumentException; it is logged, and schemeUrl is then not set.
                        String url = new String(Base64.decode(encryptUrl.getBytes(), Base64.DEFAULT));
                        Log.debug("url: " + url);
                        intent.putExtra("schemeUrl", url);
                    } catch (IllegalArgumentException e) {
                        Log.error(e);
                    }
                }
            }

            // Runs for any non-null data URI, even one without a query.
            BottomBarBinder.copyExtras(getIntent(), intent);
        }
        if (getIntent().hasExtra("ext49Msg")) {
            Serializable msgInfo = getIntent().getSerializableExtra("ext49Msg");
            intent.putExtra("ext49Msg", msgInfo);
        }
        if (getIntent().hasExtra(AppConfig.chatIdExtraKey)) {
            String chatId = getIntent().getStringExtra(AppConfig.chatIdExtraKey);
            if (!TextUtils.isEmpty(chatId)) {
                try {
                    // Turns percent escapes and '+' back into characters, for example "a%2Fb+c"
                    // becomes "a/b c"; a bad escape is caught and schemeUrl is left unchanged.
                    String url = URLDecoder.decode(chatId, "UTF-8");
                    Log.debug("chatId: " + url);
                    intent.putExtra("schemeUrl", url);
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isHideStatusBar = true;
        isHideNavBar = true;
        setContentView(R.layout.loading);

        // 检查软件的签名，如果签名不正确，则显示提示
        SignatureVerifier signatureComparator = new SignatureVerifier(LoadingActivity.this,
                getString(R.string.app_sha1_key));
        // On a failed check, a dialog that cannot be cancelled offers only a close button that
        // logs out and exits; returning here means no timer or image is ever set up.
        if (!signatureComparator.verify()) {
            AlertDialogHelper.DialogBuilder dialog = new AlertDialogHelper.DialogBuilder(LoadingActivity.this);
            dialog.setMessage(R.string.goto_download_official_release)
                    .setCancelable(false)
                    .setPositiveButton(R.string.btn_close, (dialog1, which) ->
                            AppSessionManager.logoutAndExit(LoadingActivity.this, false, true)
                    )
                    .show();
            return;
        }
        // With a chat id extra and the main activity already in the stack, the window is made
        // fully transparent and login opens directly, skipping the splash. With a chat id but no
        // main activity, the normal splash runs and the guide check is skipped.
        if (hasChatIdExtra()) {
            if (hasPendingAction()) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.0f;
                getWindow().setAttributes(lp);
                startLoginActivity();
                return;
            }
        }
        else if (AppGuideManager.getInstance().shouldShowGuide()) {
            Intent intent = new Intent(LoadingActivity.this, UserGuideActivity.class);
            intent.putExtra("nextActivity", loadingClassName);
            startActivity(intent);
            finish();
            return;
        }

        // Runs before the views and controller are set up, and only on the normal splash path.
        StartupInitializer.init();

        loadingImage = (ImageView) findViewById(R.id.loading_image);
        restTimeText = (TextView) findViewById(R.id.restTime);
        // The views must be found before updateRestTime and setValues, which both use them.
        loginController = new AccountController(this);
        loginController.setLoginListener(this);
        updateRestTime();
        // May route at once when the splash duration is 0.
        setValues();
    }

    @Override
    public void onDestroy() {
        // Removes the pending timer and task so they cannot call routeByLoginState after the
        // activity is gone.
        stopCountdown();
        super.onDestroy();
    }

    private void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (delayedEnterTask != null) {
            handler.removeCallbacks(delayedEnterTask);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the splash cannot be dismissed; other keys return false
        // without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    /**
     * Marks the login as successful, then launches the main screen on the UI thread, whichever
     * thread called onLogined.
     */
    private void goToLogin() {
        AccountManager.onLoginSuccess();
        runOnUiThread(this::launchMainActivity);
    }

    @Override
    public void onResume() {
        isNeeded = false;
        super.onResume();
    }

    private boolean hasChatIdExtra() {
        return getIntent().hasExtra(AppConfig.chatIdExtraKey);
    }

    @Override
    public void onLogined(String type, String result, UserSession session) {
        Message msg = new Message();
        // Types "0" and "-1" count as success; any other type posts the result text to the
        // handler, which shows it and opens login.
        if ("0".equals(type) || "-1".equals(type)) {
            goToLogin();
        }
        else {
            msg.what = MSG_LOGIN_FAIL;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    /**
     * 更新倒计时时间
     */
    public void updateRestTime() {
        // An initial value is shown only above one second with showRestTime set, for example 3000
        // ms shows 3; otherwise the text is hidden, though the timer still updates it.
        if (AppConfig.splashDuration > 1000) {
            if (AppConfig.showRestTime) {
                restTimeText.setText(getString(R.string.rest_time_to_enter, Long.valueOf(AppConfig.splashDuration / 1000)));
            } else {
                restTimeText.setVisibility(View.GONE);
            }
        }
        else {
            restTimeText.setVisibility(View.GONE);
        }
    }

    public void setValues() {
        // The new splash prefers the image path from settings, using the default resource as the
        // error image; thumbnail(0.1f) first shows a preview at a tenth of the size.
        if (AppConfig.newSplashEnabled) {
            String imagePath = MyApplication.getInstance().settings.getBgFileUrl();
            if (!TextUtils.isEmpty(imagePath)) {
                try {
                    loadingImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    RequestOptions requestOptions = new RequestOptions();
                    if (defaultImageResId > 0) {
                        requestOptions.error(defaultImageResId);
                    }
                    Glide.with(MyApplication.getInstance()).load(imagePath)
                            .apply(requestOptions)
                            .thumbnail(0.1f)
                            .into(loadingImage);

                } catch (Throwable e) {
                    // Each image branch catches Throwable so a failed image load never blocks the
                    // countdown set up below.
                    Log.error(e);
                }
            } else {
                // With no stored path, the default resource is shown through Glide or set
                // directly, depending on glideSplashEnabled.
                try {
                    loadingImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    if (defaultImageResId > 0) {
                        if (AppConfig.glideSplashEnabled) {
                            Glide.with(MyApplication.getInstance()).load(defaultImageResId)
                                    .thumbnail(0.1f)
                                    .into(loadingImage);
                        }
                        else {
                            loadingImage.setImageResource(defaultImageResId);
                        }
                    }
                } catch (Throwable e) {
                    Log.error(e);
                }
            }
        } else {
            try {
                // The older splash uses the scale type from the configuration instead of FIT_XY.
                loadingImage.setScaleType(AppConfig.splashScaleType);
                if (defaultImageResId > 0) {
                    if (AppConfig.glideSplashEnabled) {
                        Glide.with(MyApplication.getInstance()).load(defaultImageResId)
                                .thumbnail(0.1f)
                                .into(loadingImage);
                    }
                    else {
                        loadingImage.setImageResource(defaultImageResId);
                    }
                }
            } catch (Throwable e) {
                Log.error(e);
            }
        }

        // A duration of 0 skips both the countdown and the delay.
        if (AppConfig.splashDuration == 0) {
            routeByLoginState();
        } else {
            countDownTimer = new RestCountDownTimer(AppConfig.splashDuration, 1000);
            countDownTimer.start();
            // Fires after the same duration as the countdown; stored in delayedEnterTask so it can
            // be removed.
            handler.postDelayed(delayedEnterTask = new Runnable() {
                @Override
                public void run() {
                    // Disabled so a late tap on the skip text cannot route a second time.
                    restTimeText.setEnabled(false);
                    routeByLoginState();
                }
            }, AppConfig.splashDuration);
        }
    }

    /**
     * 倒计时期间根据登录状态之后的操作
     */
    private void routeByLoginState() {
        // 已保存登录信息时自动登录
        if (!TextUtils.isEmpty(UserSession.getInstance().getAccount())
                && !TextUtils.isEmpty(UserSession.getInstance().getPassword())
                && (!AppConfig.requireSubAccount || !TextUtils.isEmpty(UserSession.getInstance().getSubAccount()) && !TextUtils.isEmpty(UserSession.getInstance().getSubPassword()))
                && (!AppConfig.requireBindAccount || !TextUtils.isEmpty(UserSession.getInstance().getBindAccount()) && !TextUtils.isEmpty(UserSession.getInstance().getBindPassword()))) {

            // Reached only when the account and password are non-empty, along with the sub-account
            // pair when requireSubAccount is set and the bind pair when requireBindAccount is set.
            // Only autoLoginEnabled plus loginNotRequired with auto-login off in settings leads to
            // guest entry; every other case logs in.
            if (AppConfig.autoLoginEnabled) {
                if (AppConfig.loginNotRequired) {
                    if (MyApplication.getInstance().settings.isAutoLogin()) {
                        loginAndEnter();
                    }
                    else {
                        enterAfterDelay();
                    }
                } else {
                    loginAndEnter();
                }
            } else {
                loginAndEnter();
            }
        }
        else {
            // Without full stored credentials, resetOnLogout clears the saved login info and
            // resets app state before guest entry or login.
            if (AppConfig.resetOnLogout) {
                AppConfig.savedLoginInfo = "";
                AppStateHelper.reset(MyApplication.getInstance());
            }
            if (AppConfig.loginNotRequired) {// 不需要登陆
                enterAfterDelay();
            }
            else {// 需要登录
                startLoginFlow();
            }
        }
    }

    /**
     * enterAfterDelay calls this from its worker thread, and goToLogin calls it through
     * runOnUiThread.
     */
    private void launchMainActivity() {
        Intent intent =  AppSessionManager.buildMainIntent(LoadingActivity.this);
        copyIntentExtras(intent);
        startActivity(intent);
        finish();
    }

    /**
     * Guest entry: starts sync, prepares chat for a guest, waits one second, then opens the main
     * screen; an interrupted wait is logged and entry still goes ahead.
     */
    private void enterAfterDelay() {
        new Thread() {
            @Override
            public void run() {
                final SyncManager sync = SyncManager.getInstance();
                sync.start(true, true);
                ChatSyncManager.prepareForGuest();

                try {
                    sleep(1000);
                } catch (InterruptedException ex) {
                    Log.error(AppConfig.LOG_TAG, ex.getMessage(), ex);
                }

                launchMainActivity();
            }
        }.start();
    }

    /**
     * Reached from a failed login in the handler, from the chat-id shortcut in onCreate and from
     * startLoginFlow.
     */
    private void startLoginActivity() {
        Intent intent = AppSessionManager.buildLoginIntent(LoadingActivity.this);
        copyIntentExtras(intent);
        startActivity(intent);
        finish();
    }

    /**
     * Runs the sync start and the password login off the UI thread; the session is reloaded first,
     * so the login uses the stored credentials, and the result comes back through onLogined.
     */
    private void loginAndEnter() {
        new Thread() {
            @Override
            public void run() {
                final SyncManager sync = SyncManager.getInstance();
                sync.start(true, true);
                ChatSyncManager.prepareForLogin();

                userSession = UserSession.getInstance();
                userSession.reload();
                loginController.login(userSession, false, 1000, "", false, AccountController.LoginMode.Pwd);
            }
        }.start();
    }

    /**
     * True when an activity of the main class is found in the application's activity stack.
     */
    private boolean hasPendingAction()
    {
        return MyApplication.getInstance().activityStack.find(AppSessionManager.getMainClass().getName()) != null;
    }

    /**
     * Clears the session and records auto-login reason "2" before opening the login screen.
     */
    private void startLoginFlow()
    {
        userSession = UserSession.getInstance();
        userSession.reset();
        userSession.setAutoLoginReason("2");
        startLoginActivity();
    }
}
