/*
 * Runs a login screen. initViews and initController set up the widgets, the AccountController and
 * the username adapter. setListeners and setValues then wire those widgets and fill them, so they
 * need the first two to have run. A login click checks the input and hands the shared UserSession
 * singleton to AccountController. The controller answers through onLogined, which turns the status
 * string into a message for LoginHandler, and the handler then shows a toast or dialog, opens
 * another screen or starts the main screen. Third-party sign-in comes back through onComplete into
 * bindThirdPartyAccount, which either logs in with the returned account or opens registration.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.ExperienceAccountData;
import com.ralreno.oncon.widget.AgreementURLSpan;
import com.ralreno.oncon.widget.EditableSpinner;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.TaskScheduler;
import unnamed.ThirdPartyLoginState;
import unnamed.HashUtil;
import unnamed.StringUtil2;
import unnamed.NetworkUtils;
import unnamed.ApiResult;
import unnamed.AppStatusRequest;
import unnamed.EventIds;
import unnamed.ApiRequestFactory;
import unnamed.DialogHelper;
import unnamed.AccountController;
import unnamed.StatisticsUtil;
import unnamed.ExperienceAccountDialog;
import unnamed.AppSessionManager;
import unnamed.ConfigConstants;
import unnamed.UserSession;
import unnamed.UserInfo;

/**
 * 登录基类，包括生命周期、控件及对应方法;
 *
 */
public class BaseLoginActivity extends BaseActivity implements AccountController.LoginListener, UMAuthListener {

    /**
     * Message codes for messageHandler, produced by onLogined, onKeyDown and onResume.
     * LoginHandler.handleMessage switches on msg.what, so each code must stay distinct.
     */
    public static final int MSG_LOGIN_FAILED = 1;
    public static final int MSG_SELECT_ACCOUNT = 2;
    public static final int MSG_LOGIN_SUCCESS = 3;
    public static final int MSG_LOGIN_CONFIRM = 4;
    public static final int MSG_RESTART_LOGIN = 5;
    public static final int MSG_GO_FILL_MOBILE = 6;
    public static final int MSG_EXIT_APP = 7;
    public static final int MSG_NO_RESPONSE = 9;//登录接口无响应
    public static final int MSG_HIDE_PROGRESS = 13;
    public static final int MSG_RESUME_CHECK = 14;


    /**
     * Created on the first tap of experienceButton in setListeners and reused on later taps, so
     * its item listener is registered only once.
     */
    public ExperienceAccountDialog experienceDialog;

    public LinearLayout workNumLayout;
    public LinearLayout phoneLayout;
    /**
     * True means the phone layout is shown, the account comes from usernameSpinner and login type
     * "0" is sent. False means the work-number layout, workNameView and login type "1". Only
     * thirdPartyButton's click toggles it after initViews.
     */
    public boolean isUsernameLogin = true;//是否是用用户名登录

    /**
     * Filled by setValues from controller.getAccountsOfUser. Only entries whose login type is
     * empty or "0" reach the dropdown adapter.
     */
    public List<UserInfo> accounts;

    /**
     * Points at UserSession.getInstance() and is assigned in setValues, loginWithPassword and
     * loginWithCredentials. onKeyDown, the exit message and bindThirdPartyAccount read it, so it
     * is null until one of those three methods has run.
     */
    public UserSession loginInfo;

    /**
     * Built in a field initializer with the no-argument Handler constructor, so it binds to the
     * looper of the thread that creates the activity, which on Android is the main thread.
     * Callbacks from other threads post here so that widget work runs on that thread.
     */
    public LoginHandler messageHandler = new LoginHandler(this);

    public RelativeLayout rootLayout;

    public AccountController controller;

    /**
     * Raw adapter of saved usernames for usernameSpinner. setValues clears it and refills it each
     * time it runs.
     */
    public ArrayAdapter adapter;

    public TextView loginButton;
    public TextView experienceButton;
    public TextView findPwdButton;
    public TextView registerButton;
    public TextView thirdPartyButton;

    public TextView loginView;
    public ImageView workNameDelView;
    public ImageView passwordDelView;
    public TextView workNameView;

    public TextView countryCodeView;
    public EditableSpinner usernameSpinner;
    public EditText passwordEdit;
    public CheckBox agreementCheck;
    public CheckBox showPwdCheck;



    /**
     * Static nested class holding only a WeakReference, so queued messages do not keep a finished
     * activity reachable. When the activity has been collected, handleMessage drops the message.
     */
    public static class LoginHandler extends Handler {
        public WeakReference<BaseLoginActivity> activityRef;

        public LoginHandler(BaseLoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final BaseLoginActivity w = activityRef.get();
            if (w == null) {
                return;
            }
            switch (msg.what) {
                case MSG_RESTART_LOGIN:
                    w.startDefaultLogin();
                    break;
                case MSG_LOGIN_FAILED:
                    String describe = (String) msg.obj;
                    if (StringUtil2.isEmpty(describe)) {
                        // When the controller gave no description, the toast falls back to the two
                        // localized words "login" and "fail" joined by a space.
                        describe = w.getString(R.string.login) + " " + w.getString(R.string.fail);
                    }
                    w.toastToMessage(describe);
                    break;
                case MSG_SELECT_ACCOUNT: {
                    String[] describes = (String[]) msg.obj;
                    // The country code box shows the form "+86", but the controller works with
                    // "0086", so each "+" becomes "00". Without the country view the code defaults
                    // to "0086".
                    String countryCode = "0086";
                    if (w.countryCodeView != null) {
                        countryCode = w.countryCodeView.getText().toString();
                        if (countryCode.startsWith("+")) {
                            countryCode = countryCode.replace("+", "00");
                        }
                    }
                    String account = w.usernameSpinner.getValue();
                    // describes is the [status, describe] pair built in onLogined for status "5";
                    // only the description is passed on to the find-password dialog.
                    w.controller.showFindPwdDialog(countryCode, account, describes[1]);
                    break;
                }
                case MSG_LOGIN_SUCCESS: {
                    // The same describe string is shown as a toast when it is non-empty, and also
                    // forwarded under "login_status" to startAccountLogin, which adds the intent
                    // extras before starting the main screen.
                    String describe1 = (String) msg.obj;
                    if(!TextUtils.isEmpty(describe1)){
                        w.toastToMessage(describe1);
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("login_status", (String) msg.obj);
                    w.startAccountLogin(bundle);
                    break;
                }
                case MSG_LOGIN_CONFIRM: {
                    String[] describes = (String[]) msg.obj;
                    String countryCode = "0086";
                    if (w.countryCodeView != null) {
                        countryCode = w.countryCodeView.getText().toString();
                        if (countryCode.startsWith("+")) {
                            countryCode = countryCode.replace("+", "00");
                        }
                    }
                    String account = w.usernameSpinner.getValue();
                    // Status "7" maps to dialog type 1, while "8" and "10" map to 0. These are the
                    // only statuses onLogined routes here.
                    int type = "7".equals(describes[0]) ? 1 : 0;
                    w.controller.showResetPwdDialog(countryCode, account, describes[1], type);
                    break;
                }
                case MSG_GO_FILL_MOBILE:
                    jumpToFillMobile(w);
                    break;
                case MSG_EXIT_APP:
                    // The progress dialog is shown on the handler thread and the cleanup runs on a
                    // new thread. The finally block always hides the dialog and broadcasts the
                    // "com.exit.app" action, even when one of the clearing steps threw and the
                    // rest were skipped.
                    try {
                        w.showProgressDialog(R.string.exiting, false);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Steps run in this order: logout result, session reset, IM
                                    // session, user data, cache, background services,
                                    // notifications. The first exception ends the sequence.
                                    AppSessionManager.handleLogoutResult();
                                    if (w.loginInfo != null) {
                                        w.loginInfo.reset();
                                    }
                                    AppSessionManager.clearImSession(true, false);
                                    AppSessionManager.clearUserData();
                                    AppSessionManager.clearCache();
                                    AppSessionManager.stopBackgroundServices();
                                    AppSessionManager.cancelNotifications();
                                } catch (Exception e) {
                                    Log.e(ConfigConstants.LOG_TAG, e.getMessage(), e);
                                } finally {
                                    w.hideProgressDialog();
                                    Intent intent = new Intent();
                                    intent.setAction("com.exit.app");
                                    AppSessionManager.sendLocalBroadcast(w, intent);
                                }
                            }
                        }).start();
                    } catch (Exception e) {
                        Log.e(ConfigConstants.LOG_TAG, e.getMessage(), e);
                    }
                    break;
                case MSG_NO_RESPONSE:
                    w.toastToMessage(R.string.login_res_null);
                    break;
                case MSG_HIDE_PROGRESS:
                    w.hideProgressDialog();
                    break;
                case MSG_RESUME_CHECK:
                    // Posted from onResume, so applyIntentCredentials runs only after onResume has
                    // returned and the views are in place.
                    w.applyIntentCredentials();
                    break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * Reached through MSG_GO_FILL_MOBILE (status "11"). It passes the work number and the raw
     * password text on, then calls finish so this screen leaves the back stack.
     */
    private void startFillMobileActivity() {
        Intent intent = new Intent(this, FillMobileActivity.class);
        intent.putExtra("workName", workNameView.getText().toString());
        intent.putExtra("password", passwordEdit.getText().toString());
        startActivity(intent);
        finish();
    }

    /**
     * Used by bindThirdPartyAccount. Unlike loginWithCredentials it trims both values, skips the
     * blank checks, and does not reset the session, set the login type or set the country code. It
     * also passes false where that method passes true as the fifth argument to controller.login.
     */
    public void loginWithPassword(String username, String password) {
        loginInfo = UserSession.getInstance();
        loginInfo.setUsername(username.trim());
        loginInfo.setPassword(password.trim());
        controller.login(loginInfo, true, 30000, "", false, AccountController.LoginMode.Pwd);
    }

    public void initController(){
        controller = new AccountController(this);
        adapter = new ArrayAdapter<String>(this, R.layout.editable_spinner_listitem);
    }

    /**
     * Views that a layout may lack are null-checked, and each optional block sits in its own
     * try/catch on Throwable, so a failed lookup in one block leaves the remaining setup running.
     */
    public void initViews() {

        rootLayout = (RelativeLayout) findViewById(R.id.root);
        phoneLayout = (LinearLayout) findViewById(R.id.phoneLayout);
        workNumLayout = (LinearLayout) findViewById(R.id.workNumLayout);
        if (phoneLayout != null) {
            phoneLayout.setVisibility(View.VISIBLE);
        }
        if (workNumLayout != null) {
            workNumLayout.setVisibility(View.GONE);
        }

        //默认是手机登录方式
        isUsernameLogin = true;


        loginButton = (TextView) findViewById(R.id.login_TV_Btn_login);

        if (findViewById(R.id.coutryTV)!=null)
            countryCodeView = (TextView) findViewById(R.id.coutryTV);

        usernameSpinner = (EditableSpinner) findViewById(R.id.login_ES_username);

        passwordEdit = (EditText) findViewById(R.id.login_ET_password);
        workNameView = (TextView) findViewById(R.id.login_workName);

        // Same id as loginButton, so both fields refer to one view. setLoginButtonEnabled restyles
        // it through loginView, and applyIntentCredentials clicks it through loginButton.
        loginView = (TextView) findViewById(R.id.login_TV_Btn_login);
        // Starts with the disabled look. The look only changes when the privacy agreement is
        // enabled; see setLoginButtonEnabled.
        setLoginButtonEnabled(false);
        try {
            experienceButton = (TextView) findViewById(R.id.login_Btn_experience);
            if (experienceButton != null) {
                if (ConfigConstants.SHOW_EXPERIENCE_ACCOUNT) {
                    experienceButton.setVisibility(View.VISIBLE);
                    // The button text is the please_choise_capacity format string filled with the
                    // app name.
                    experienceButton.setText(getString(R.string.please_choise_capacity, getString(R.string.app_name)));
                } else {
                    experienceButton.setVisibility(View.GONE);
                }

            }
        } catch (Throwable e1) {
        }

        try {
            findPwdButton = (TextView) findViewById(R.id.login_TV_Btn_findpwd);
            if (findPwdButton != null) {
                // Visibility follows the saved preference flag. The same check is repeated after
                // the try blocks.
                if (MyApplication.getInstance().preferences.isShowFindPwd()) {
                    findPwdButton.setVisibility(View.VISIBLE);
                } else {
                    findPwdButton.setVisibility(View.GONE);
                }
            }
        } catch (Throwable e1) {
        }
        try {
            registerButton = (TextView) findViewById(R.id.login_Btn_register);
            if (registerButton != null) {
                if (MyApplication.getInstance().preferences.isShowReg()) {
                    registerButton.setVisibility(View.VISIBLE);
                } else {
                    registerButton.setVisibility(View.GONE);
                }
            }
        } catch (Throwable e1) {
        }
        try {
            thirdPartyButton = (TextView) findViewById(R.id.login_TV_Btn_thirdparty);
            // The label names the mode that a tap would switch to: in phone mode it offers
            // work-number login, and the click handler in setListeners flips it back and forth.
            if (isUsernameLogin) {
                thirdPartyButton.setText(getString(R.string.work_number_login));
            } else {
                thirdPartyButton.setText(getString(R.string.mobile_login));
            }
            if (thirdPartyButton != null) {
                if (ConfigConstants.SHOW_WORK_NUMBER_LOGIN) {
                    thirdPartyButton.setVisibility(View.VISIBLE);
                } else {
                    thirdPartyButton.setVisibility(View.GONE);
                }
            }

        } catch (Throwable e) {
        }
        try {
            passwordDelView = (ImageView) findViewById(R.id.login_ET_password_del);
            // Shows the clear icon only while the password has at least one character; the icon's
            // click in onClick empties the field and hides the icon again.
            passwordEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (passwordDelView != null) {
                        if (StringUtil2.length(s.toString()) > 0) {
                            passwordDelView.setVisibility(View.VISIBLE);
                        } else {
                            passwordDelView.setVisibility(View.GONE);
                        }
                    }
                }
            });


            workNameDelView = (ImageView) findViewById(R.id.login_workName_del);
            // Besides toggling its clear icon, this watcher re-evaluates the login button, because
            // in work-number mode this field holds the account.
            workNameView.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (workNameDelView != null) {
                        if (StringUtil2.length(s.toString()) > 0) {
                            workNameDelView.setVisibility(View.VISIBLE);
                        } else {
                            workNameDelView.setVisibility(View.GONE);
                        }
                    }
                    refreshLoginButton(BaseLoginActivity.this, s.toString());
                }
            });
        } catch (Throwable e) {
        }
        try {
            showPwdCheck = (CheckBox) findViewById(R.id.show_hide_pwd);
            if (showPwdCheck != null) {
                showPwdCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // HideReturnsTransformationMethod shows the password as plain text,
                            // and PasswordTransformationMethod masks it again.
                            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        } else {
                            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                    }
                });
            }
        } catch (Throwable e) {
        }

        // Repeats the preference-driven visibility outside any try block, using the same two
        // preference flags as above.
        if (findPwdButton != null) {
            if (MyApplication.getInstance().preferences.isShowFindPwd()) {
                findPwdButton.setVisibility(View.VISIBLE);
            } else {
                findPwdButton.setVisibility(View.GONE);
            }
        }
        if (registerButton != null) {
            if (MyApplication.getInstance().preferences.isShowReg()) {
                registerButton.setVisibility(View.VISIBLE);
            } else {
                registerButton.setVisibility(View.GONE);
            }
        }

        // Not null-checked. Every read of agreementCheck in this class sits behind
        // ConfigConstants.PRIVACY_AGREEMENT_ENABLED, so a layout without the checkbox needs that
        // flag off.
        agreementCheck = (CheckBox) findViewById(R.id.agreement);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 选择国家码返回
        if (requestCode == 3018) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle.containsKey("key_country_code")) {

                    if (countryCodeView != null)
                        countryCodeView.setText(bundle.getString("key_country_code"));
                    StatisticsUtil.recordEvent(getApplicationContext(), EventIds.COUNTRY_CODE_SELECTED, null, bundle.getString("key_country_code"));
                }
            }

        }

    }

    /**
     * 每个控件点击事件;
     */
    @Override
    public void onClick(final View v) {
        super.onClick(v);

        // Dispatches on the view id. super.onClick runs first for every click.
        int vId = v.getId();
        if(vId == R.id.sinaIV){
            // The QQ, WeChat and Sina branches follow the same pattern. With a network available,
            // each one records its platform code in ThirdPartyLoginState.snsType and starts OAuth
            // with this activity as listener, and the result arrives in onComplete. Without a
            // network, only a toast is shown.
            if (NetworkUtils.isNetworkAvailable(BaseLoginActivity.this)) {
                ThirdPartyLoginState.snsType = "0";
                mShareAPI.doOauthVerify(BaseLoginActivity.this, SHARE_MEDIA.SINA, this);
            } else {
                toastToMessage(R.string.networktimeout);
            }
        } else if(vId == R.id.qqIV){
            if (NetworkUtils.isNetworkAvailable(BaseLoginActivity.this)) {
                ThirdPartyLoginState.snsType = "5";
                mShareAPI.doOauthVerify(BaseLoginActivity.this, SHARE_MEDIA.QQ, this);
            } else {
                toastToMessage(R.string.networktimeout);
            }
        } else if(vId == R.id.wechatIV){
            if (NetworkUtils.isNetworkAvailable(BaseLoginActivity.this)) {
                ThirdPartyLoginState.snsType = "6";
                mShareAPI.doOauthVerify(BaseLoginActivity.this, SHARE_MEDIA.WEIXIN, this);
            } else {
                toastToMessage(R.string.networktimeout);
            }
        } else if (vId == R.id.coutryTV) {
            Intent intent = new Intent(this, CountryCodeActivity.class);
            // The request code must match the check in onActivityResult, or the selected country
            // code is ignored.
            startActivityForResult(intent, 3018);
        } else if (vId == R.id.login_TV_Btn_findpwd) {
            StatisticsUtil.recordEvent(getApplicationContext(), EventIds.FIND_PASSWORD_CLICK, null, null);
            startActivity(new Intent(this, FindPasswordActivity.class));
        } else if (vId == R.id.login_TV_Btn_login) {
            // Login is blocked only when all three conditions hold: the agreement is enabled, the
            // box is unchecked, and this account has no saved read-privacy flag. onLogined saves
            // that flag after a successful login, so returning users skip the prompt.
            if (ConfigConstants.PRIVACY_AGREEMENT_ENABLED && !agreementCheck.isChecked()&&
                    !MyApplication.getInstance().preferences.isHasReadPrivacy(usernameSpinner.getValue())) {
                if (ConfigConstants.PRIVACY_PROMPT_MODE == 2) {
                    final DialogHelper dialog = controller.getDialogHelper();
                    // Skips the dialog when it is already open, so listeners are not swapped and
                    // the dialog is not shown twice.
                    if (!dialog.isShowing()) {
                        dialog.setOnConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                agreementCheck.performClick();
                                // Trace: the box is unchecked, performClick checks it, and onClick
                                // then runs again with the same view, so the gate now fails and
                                // the login goes ahead.
                                BaseLoginActivity.this.onClick(v);
                            }
                        });
                        dialog.setOnCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                } else
                    toastToMessage(R.string.read_privacy_before_login);
                return;
            }
            //手机账号登录
            if (isUsernameLogin) {
                // The active mode decides which field supplies the account; the password always
                // comes from passwordEdit.
                loginWithCredentials(usernameSpinner.getValue(), passwordEdit.getText().toString());
            } else {//工号登录
                loginWithCredentials(workNameView.getText().toString(), passwordEdit.getText().toString());
            }

        } else if (vId == R.id.login_Btn_register) {
            // Registration needs the ticked box only when the agreement is enabled and
            // REGISTER_WITHOUT_AGREEMENT is off. Unlike login, it does not consult the saved
            // read-privacy flag.
            if (ConfigConstants.PRIVACY_AGREEMENT_ENABLED && !ConfigConstants.REGISTER_WITHOUT_AGREEMENT && !agreementCheck.isChecked()) {
                toastToMessage(R.string.read_privacy_before_reg);
                return;
            }
            StatisticsUtil.recordEvent(getApplicationContext(), EventIds.REGISTER_CLICK, null, null);
            MobclickAgent.onEvent(this, "oncon_register_click");
            Intent intent = new Intent(this, RegisterActivity1.class);
            // The RegisterType ordinal under fromKey tells RegisterActivity1 which flow to run.
            // bindThirdPartyAccount uses the ThirdParty ordinal instead.
            intent.putExtra(AccountController.fromKey, AccountController.RegisterType.Register.ordinal());
            startActivity(intent);
        } else if(vId == R.id.login_ET_password_del) {
            passwordEdit.setText("");
            passwordDelView.setVisibility(View.GONE);

        } else if(vId == R.id.login_workName_del) {
            workNameView.setText("");
            workNameDelView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
        // Each platform branch returns when the map is null or has no "uid". Otherwise it sets
        // snsType, logs analytics, stores the uid in preferences and calls bindThirdPartyAccount
        // with the same code it put in snsType. Only the Sina and Tencent branches also call
        // onSharePlatformLogin.
        if (share_media == SHARE_MEDIA.SINA) {
            if (map == null) {
                return;
            }

            if (TextUtils.isEmpty(map.get("uid"))) {
                return;
            }
            //1.进行第三方登录（新浪微博）
            ThirdPartyLoginState.snsType = "0";
            MobclickAgent.onEvent(BaseLoginActivity.this, "login_type_sina");
            StatisticsUtil.recordEvent(getApplicationContext(), EventIds.SINA_LOGIN, null, null);
            MyApplication.getInstance().preferences.setWeiboSinaId(map.get("uid"));
            bindThirdPartyAccount("0",map.get("uid"));
            onSharePlatformLogin(SHARE_MEDIA.SINA);
        } else if (share_media == SHARE_MEDIA.TENCENT) {
            if (map == null) {
                return;
            }
            if (TextUtils.isEmpty(map.get("uid")))
                return;
            //1.进行第三方登录（腾讯微博）
            ThirdPartyLoginState.snsType = "1";
            MobclickAgent.onEvent(BaseLoginActivity.this, "login_type_qq");
            StatisticsUtil.recordEvent(getApplicationContext(), EventIds.TENCENT_LOGIN, null, null);
            MyApplication.getInstance().preferences.setWeiboTecentIdValue(map.get("uid"));
            bindThirdPartyAccount("1",map.get("uid"));
            onSharePlatformLogin(SHARE_MEDIA.TENCENT);
        } else if (share_media == SHARE_MEDIA.QQ) {
            if (map == null) {
                return;
            }
            if (TextUtils.isEmpty(map.get("uid")))
                return;
            //1.进行第三方登录（QQ）
            ThirdPartyLoginState.snsType = "5";
            MobclickAgent.onEvent(BaseLoginActivity.this, "login_type_qq");
            MyApplication.getInstance().preferences.setQqId(map.get("uid"));
            bindThirdPartyAccount("5",map.get("uid"));
        } else if (share_media == SHARE_MEDIA.WEIXIN) {
            if (map == null) {
                return;
            }
            if (TextUtils.isEmpty(map.get("uid")))
                return;
            //1.进行第三方登录（微信）
            ThirdPartyLoginState.snsType = "6";
            MobclickAgent.onEvent(BaseLoginActivity.this, "login_type_wechat");
            MyApplication.getInstance().preferences.setWechatId(map.get("uid"));
            bindThirdPartyAccount("6",map.get("uid"));
        }

    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {

    }

    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        // Shows the SDK's exception message as a toast.
        toastToMessage(throwable.getMessage());
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    /**
     * 点击退出做的动作;
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Login type "2" goes straight to the main screen. Any other type asks for confirmation,
        // and confirming posts MSG_EXIT_APP, which clears the session and broadcasts the exit
        // action. The method returns false for every key, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ("2".equals(loginInfo.getLoginType())) {
                navigateToMain();
            } else {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.exit)
                        .setMessage(R.string.quit_loginless_message)
                        .setPositiveButton(R.string.confirm,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        dialog.dismiss();
                                        Message msg = Message.obtain();
                                        msg.what = MSG_EXIT_APP;
                                        messageHandler.sendMessage(msg);
                                    }
                                })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).show();
            }
        }
        return false;
    }

    @Override
    public void onLogined(String loginStatus, String describe, UserSession _loginInfo) {
        // Maps each controller status to a handler message so that the UI work happens on the
        // handler's thread. "0" is success, "-1" restarts the login, "11" goes to fill in a mobile
        // number, and "unknown" means no response. "7", "8" and "10" open the reset-password
        // confirmation, "5" opens the find-password dialog, and anything else is a failure.
        Message msg = Message.obtain();
        if ("0".equals(loginStatus)) {
            if (ConfigConstants.PRIVACY_AGREEMENT_ENABLED)
                MyApplication.getInstance().preferences.setHasReadPrivacy(usernameSpinner.getValue(), true);
            msg.what = MSG_LOGIN_SUCCESS;
            msg.obj = describe;
        } else if ("-1".equals(loginStatus)) {
            msg.what = MSG_RESTART_LOGIN;
        } else if ("11".equals(loginStatus)) {
            msg.what = MSG_GO_FILL_MOBILE;
        } else if ("unknown".equals(loginStatus)) {
            msg.what = MSG_NO_RESPONSE;
        } else if ("8".equals(loginStatus) || "10".equals(loginStatus)
                || "7".equals(loginStatus)) {
            msg.what = MSG_LOGIN_CONFIRM;
            // Handler cases read this pair by position: [0] is the status and [1] the description.
            String[] status = new String[]{loginStatus, describe};
            msg.obj = status;
        } else if ("5".equals(loginStatus)) {
            msg.what = MSG_SELECT_ACCOUNT;
            msg.obj = new String[]{loginStatus, describe};
        } else {
            msg.what = MSG_LOGIN_FAILED;
            msg.obj = describe;
        }
        messageHandler.sendMessage(msg);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets applyIntentCredentials and putLoginExtras read the
        // extras of the newest launch rather than the first one.
        setIntent(intent);
    }

    /**
     * 统计pv;
     */
    @Override
    public void onPause() {
        super.onPause();
        StatisticsUtil.recordEvent(getApplicationContext(), EventIds.LOGIN_PAUSE, null, null);
    }

    /**
     * 统计pv;
     */
    @Override
    public void onResume() {
        isNeeded = false;
        super.onResume();
        StatisticsUtil.recordPage(EventIds.LOGIN_PAGE);
        StatisticsUtil.recordEvent(getApplicationContext(), EventIds.LOGIN_RESUME, null, null);
        // Posted instead of called directly, so the credential check runs after onResume
        // completes. The check is posted on every resume.
        messageHandler.sendEmptyMessage(MSG_RESUME_CHECK);
        AccountController.refreshLoginState();
    }

    /**
     * Fills both fields from the "username" and "password" extras and clicks the login button, so
     * the privacy gate and input checks in onClick apply. Nothing happens unless both extras are
     * non-empty.
     */
    public void applyIntentCredentials() {
        if(getIntent()!=null){
            String username = getIntent().getStringExtra("username");
            String password = getIntent().getStringExtra("password");

            if (!StringUtil2.isEmpty(username) && !StringUtil2.isEmpty(password)) {
                usernameSpinner.setValue(username);
                passwordEdit.setText(password);
                loginButton.performClick();
            }
        }
    }

    /**
     * 跳转Main页面
     */
    public void startDefaultLogin() {
        // Used for status "-1". It starts the main screen with only the forwarded intent extras.
        startAccountLogin(new Bundle());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The scheduler is started unless the config flag turns it off.
        if(!ConfigConstants.SKIP_TASK_SCHEDULE){
            TaskScheduler.getInstance().start(1);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // controller is set only in initController, so it can still be null if the activity is
        // destroyed before that runs.
        if (controller != null) {
            controller.onDestroy();
        }
    }

    /**
     * 按钮等绑定的事件;
     */
    public void setListeners(){
        // Registering this activity is what routes login results into onLogined; without it, no
        // status reaches the handler.
        controller.setLoginListener(this);

        if (null != experienceButton) {
            experienceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On first use it creates the dialog and registers the selection listener. The
                    // listener logs in with the name and password stored at the chosen position,
                    // then dismisses the dialog.
                    if (getExperienceDialog(BaseLoginActivity.this) == null) {
                        experienceDialog = new ExperienceAccountDialog(BaseLoginActivity.this);
                        experienceDialog.setOnItemSelectedListener(new ExperienceAccountDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int post) {
                                ArrayList<ExperienceAccountData> dataList = getExperienceDialog(BaseLoginActivity.this).getAccounts();
                                String userName = dataList.get(post).accountName;
                                String pwsswrod = dataList.get(post).accountPassword;
                                loginWithCredentials(userName, pwsswrod);
                                getExperienceDialog(BaseLoginActivity.this).dismiss();
                            }
                        });
                    }
                    getExperienceDialog(BaseLoginActivity.this).show(findViewById(R.id.root));
                }
            });
        }

        if (null != thirdPartyButton) {
            thirdPartyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With API version "2.0", the tap opens the activity class whose name is
                    // stored in the workno_login_class resource. With any other version it toggles
                    // the mode in place: phone mode relabels the button, shows the work-number
                    // layout, hides the phone layout and clears isUsernameLogin, and the other
                    // branch reverses each step.
                    if ("2.0".equals(ApiRequestFactory.apiVersion)) {
                        try {
                            StatisticsUtil.recordEvent(getApplicationContext(), EventIds.WORK_NUMBER_LOGIN_CLICK, null, null);

                            Intent intent = new Intent(BaseLoginActivity.this, Class.forName(getString(R.string.workno_login_class)));
                            startActivity(intent);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }

                    } else {
                        if (isUsernameLogin) {
                            thirdPartyButton.setText(getString(R.string.mobile_login));
                            if (getWorkNumLayout(BaseLoginActivity.this) != null) {
                                getWorkNumLayout(BaseLoginActivity.this).setVisibility(View.VISIBLE);
                            }
                            if (getPhoneLayout(BaseLoginActivity.this) != null) {
                                getPhoneLayout(BaseLoginActivity.this).setVisibility(View.GONE);
                            }
                            isUsernameLogin = false;
                        } else {
                            thirdPartyButton.setText(getString(R.string.work_number_login));
                            if (getWorkNumLayout(BaseLoginActivity.this) != null) {
                                getWorkNumLayout(BaseLoginActivity.this).setVisibility(View.GONE);
                            }
                            if (getPhoneLayout(BaseLoginActivity.this) != null) {
                                getPhoneLayout(BaseLoginActivity.this).setVisibility(View.VISIBLE);
                            }
                            isUsernameLogin = true;
                        }
                    }
                }
            });
        }


        usernameSpinner.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluates the login button whenever the username text changes.
                refreshLoginButton(BaseLoginActivity.this, s.toString());
            }
        });

        if (ConfigConstants.PRIVACY_AGREEMENT_ENABLED) {
            agreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Toggling the box re-evaluates the button against whichever field holds the
                    // account in the current mode.
                    if (isUsernameLogin) {
                        refreshLoginButton(BaseLoginActivity.this, usernameSpinner.getValue());
                    } else {
                        refreshLoginButton(BaseLoginActivity.this, workNameView.getText().toString());
                    }
                }
            });
        }
    }

    /**
     * 设置变量的值;
     */
    public void setValues() {
        // Converts the stored code back to display form, for example "0086" to "+86", by replacing
        // "00" with "+". Without a session the default code from ConfigConstants is shown.
        loginInfo = UserSession.getInstance();
        if (loginInfo != null && countryCodeView != null) {
            countryCodeView.setText(loginInfo.getCountryCode().replace("00", "+"));
        } else if (countryCodeView != null) {
            countryCodeView.setText(ConfigConstants.DEFAULT_COUNTRY_CODE);
        }
        accounts = controller.getAccountsOfUser();
        adapter.clear();
        // Only accounts whose login type is empty or "0" are offered in the username dropdown.
        if (null != accounts && accounts.size() > 0) {
            for (UserInfo account : accounts) {
                String loginType = account.getLoginType();
                if (TextUtils.isEmpty(loginType)
                        || loginType.equals("0"))// 用户名登录
                    adapter.add(account.getUsername());
            }
        }
        adapter.notifyDataSetChanged();
        usernameSpinner.setAdapter(adapter);
        Intent intent = getIntent();
        String username = intent.getStringExtra("username");
        String password = intent.getStringExtra("password");
        // Logs in directly with credentials passed in the intent. Unlike applyIntentCredentials,
        // this path does not go through the privacy gate in onClick.
        if (!TextUtils.isEmpty(username) &&
                !TextUtils.isEmpty(password)) {
            loginWithCredentials(username, password);
        }
        if (ConfigConstants.PRIVACY_AGREEMENT_ENABLED) {
            agreementCheck.setVisibility(View.VISIBLE);
            agreementCheck.append(getString(R.string.login_read_agree));
            // Appends the agreement label and then one linked span. Mode 2 links the privacy
            // policy, and any other mode links the service protocol. LinkMovementMethod makes the
            // span tappable, and highlight color 0 removes the tap highlight.
            if (ConfigConstants.AGREEMENT_LINK_MODE == 2) {
                SpannableString ss = new SpannableString(getString(R.string.privacy_policy));
                ss.setSpan(new AgreementURLSpan(getString(R.string.privacy_policy)), 0, getString(R.string.privacy_policy).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                agreementCheck.append(ss);
            } else {
                SpannableString ss = new SpannableString(getString(R.string.service_protocol));
                ss.setSpan(new AgreementURLSpan(getString(R.string.service_protocol)), 0, getString(R.string.service_protocol).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                agreementCheck.append(ss);
            }
            agreementCheck.setMovementMethod(LinkMovementMethod.getInstance());
            agreementCheck.setHighlightColor(0);
        }
    }

    /**
     * Builds the main intent and adds the forwarded extras plus "isLogined". Exceptions from
     * finish are swallowed, so the new screen starts either way.
     */
    public void navigateToMain() {
        Intent target = AppSessionManager.buildMainIntent((Context) this);
        Bundle bundle = new Bundle();
        putLoginExtras(bundle);
        target.putExtras(bundle);
        startActivity(target);
        try {
            finish();
        } catch (Exception e) {

        }
    }

    /**
     * 刷新登录按钮
     */
    public static void refreshLoginButton(BaseLoginActivity activity, String username) {
        activity.updateLoginButton(username);
    }

    /**
     * Copies "menu_tag", "encryptInfo", "currUrl" and "schemeUrl" only when the launching intent
     * has them. It always sets "isLogined" to "1".
     */
    private void putLoginExtras(Bundle extras) {
        if (getIntent().hasExtra("menu_tag"))
            extras.putString("menu_tag", getIntent()
                    .getStringExtra("menu_tag"));
        if (getIntent().hasExtra("encryptInfo"))
            extras.putString("encryptInfo", getIntent()
                    .getStringExtra("encryptInfo"));
        if (getIntent().hasExtra("currUrl"))
            extras.putString("currUrl", getIntent().getStringExtra("currUrl"));
        if (getIntent().hasExtra("schemeUrl"))
            extras.putString("schemeUrl", getIntent()
                    .getStringExtra("schemeUrl"));
        extras.putString("isLogined", "1");
    }

    /**
     * 登录;
     */
    public void loginWithCredentials(String username,
                                     String password) {

        Context applicationContext = getApplicationContext();

        // The click is recorded before validation, so rejected attempts are counted too.
        StatisticsUtil.recordClick(applicationContext, EventIds.LOGIN_CLICK, null);

        // Whitespace-only input counts as empty. The toast names the field that the current mode
        // expects.
        if (StringUtil2.isEmpty(username)
                || username.trim().length() == 0) {
            if (isUsernameLogin) {
                toastToMessage(getString(R.string.please_enter)+getString(R.string.username_or_mobile) );
            } else {
                toastToMessage(getString(R.string.please_enter)+getString(R.string.work_number));
            }
            return;
        }
        if (StringUtil2.isEmpty(password)
                || password.trim().length() == 0) {
            toastToMessage(getString(R.string.please_enter)+getString(R.string.password));
            return;
        }

        loginInfo = UserSession.getInstance();
        // The session is a shared singleton, so reset clears any fields left from an earlier
        // attempt before they are refilled.
        loginInfo.reset();

            if (isUsernameLogin) {
                loginInfo.setLoginType("0");
                loginInfo.setUsername(username);
            } else {
                loginInfo.setLoginType("1");
                loginInfo.setWorkNumber(username);
            }

        try {
            loginInfo.setPassword(HashUtil.toHexString(HashUtil.digest(password.getBytes("UTF-8"))));
            // Phone mode: "+86" becomes "0086", text without a "+" becomes null, and a layout
            // without the country view sends "0086". Work-number mode always sends "0086".
            if (isUsernameLogin) {
                if (countryCodeView != null) {
                    String countryCode = countryCodeView.getText().toString();
                    if (countryCode.startsWith("+")) {
                        countryCode = countryCode.replace("+", "00");
                    } else {
                        countryCode = null;
                    }
                    loginInfo.setCountryCode(countryCode);
                }
                else {
                    loginInfo.setCountryCode("0086");
                }
            }else {
                //工号登录
                loginInfo.setCountryCode("0086");
            }

        } catch (UnsupportedEncodingException e) {
            Log.error(e);
        }
        loginInfo.setPassword(password);
        controller.login(loginInfo, true, 30000, "", true, AccountController.LoginMode.Pwd);
    }

    /**
     * 设置变量;
     */
    public static ExperienceAccountDialog setExperienceDialog(BaseLoginActivity activity, ExperienceAccountDialog dialog) {
        // Stores the dialog on the activity and returns the stored value.
        activity.experienceDialog = dialog;
        return activity.experienceDialog;
    }

    public static ExperienceAccountDialog getExperienceDialog(BaseLoginActivity activity) {
        return activity.experienceDialog;
    }
    public static LinearLayout getWorkNumLayout(BaseLoginActivity activity) {
        return activity.workNumLayout;
    }

    public static LinearLayout getPhoneLayout(BaseLoginActivity activity) {
        return activity.phoneLayout;
    }

    /**
     * Static bridge used by LoginHandler for status "11".
     */
    public static void jumpToFillMobile(BaseLoginActivity activity) {
        activity.startFillMobileActivity();
    }
    public static ImageView getWorkNameDel(BaseLoginActivity activity) {
        return activity.workNameDelView;
    }
    public static ImageView getPasswordDel(BaseLoginActivity activity) {
        return activity.passwordDelView;
    }


    /**
     * Adds the forwarded extras to the caller's bundle, so keys such as "login_status" survive.
     * AccountController then starts the main screen, and its callback hides the progress dialog on
     * the UI thread and finishes this activity.
     */
    public void startAccountLogin(final Bundle extras) {
        showProgressDialog(R.string.wait, true);
        putLoginExtras(extras);
        AccountController
                .startMainAfterInit(this, extras, new AccountController.ActionCallback() {
                    @Override
                    public void onDone() {
                        controller.hideProgressDialogInUIThread();
                        finish();
                    }
                });

    }

    private void updateLoginButton(String account) {
        // Does nothing when the agreement is disabled. Otherwise there are four cases. An empty
        // account disables the button. A ticked box enables it. An unticked box with a saved
        // read-privacy flag enables it and hides the box with INVISIBLE, which keeps its layout
        // space. Anything else disables it.
        if (ConfigConstants.PRIVACY_AGREEMENT_ENABLED) {
            if (TextUtils.isEmpty(account)) {
                setLoginButtonEnabled((false));
                agreementCheck.setVisibility(View.VISIBLE);
            } else {
                if (agreementCheck.isChecked()) {
                    setLoginButtonEnabled(true);
                    agreementCheck.setVisibility(View.VISIBLE);
                } else {
                    if (MyApplication.getInstance().preferences.isHasReadPrivacy(account)) {
                        setLoginButtonEnabled(true);
                        agreementCheck.setVisibility(View.INVISIBLE);
                    } else {
                        agreementCheck.setVisibility(View.VISIBLE);
                        setLoginButtonEnabled(false);
                    }
                }
            }
        }
    }

    private void setLoginButtonEnabled(boolean enabled) {
        // Only the background changes, and clicks still reach onClick, where the privacy gate does
        // the blocking.
        if (ConfigConstants.PRIVACY_AGREEMENT_ENABLED) {
            if (enabled)
                loginView.setBackgroundResource(R.drawable.btn_login);
            else
                loginView.setBackgroundResource(R.drawable.btn_login_disable);
        }
    }

    //第三方登录完成后的操作，根据返回结果判断是否已经绑定账号，未绑定则跳转到注册页
    public void bindThirdPartyAccount(String opt, String thirdId){
        // Asks the server which account is bound to this platform code and platform id.
        AppStatusRequest request= new AppStatusRequest(BaseLoginActivity.this,
                new AppStatusRequest.OnFinishListener() {
                    @Override
                    public void finish(ApiResult apiResult) {
                        Looper.prepare();
                        JSONObject obj = (JSONObject) apiResult.getData();
                        String account = null;
                        String pwd = null;
                        if(obj != null){
                            try {
                                JSONArray jsonArray = obj.getJSONArray("list");
                                // Scans every entry in "list", and the last one whose "opt" is "2"
                                // supplies the account; the password comes from the top-level
                                // "pwd" field. A missing key throws JSONException, which leaves
                                // the values found so far.
                                if(obj.getJSONArray("list") != null){
                                    for(int i=0; i<jsonArray.length(); i++){
                                        JSONObject idtfEntity = (JSONObject) jsonArray.get(i);
                                        if("2".equals(idtfEntity.getString("opt"))){
                                            pwd = obj.getString("pwd");
                                            account = idtfEntity.getString("account");
                                        }

                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        // With no bound account, registration opens in third-party mode. With an
                        // account, the username is stored and a login starts only when a password
                        // came back.
                        if(account == null) {
                            Intent i = new Intent(BaseLoginActivity.this, RegisterActivity1.class);
                            i.putExtra("third_party",true);
                            i.putExtra(AccountController.fromKey, AccountController.RegisterType.ThirdParty.ordinal());
                            startActivity(i);
                        }else {
                            loginInfo.setUsername(account);
                            if(pwd != null) {
                                loginInfo.setPassword(pwd);
                                loginWithPassword(account, pwd);
                            }
                        }
                        // the loop runs what was posted to this thread, then ends
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    }
                });
        request.queryThirdPartyAccount(opt, thirdId);
    }


    /**
     * Called after the Sina and Tencent branches of onComplete have started account binding.
     */
    private void onSharePlatformLogin(SHARE_MEDIA share_media) {

    }

}
