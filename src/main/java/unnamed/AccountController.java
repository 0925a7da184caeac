/*
 * Drives the account flows on top of AccountApi: password, one-key and SMS-code login, code
 * checks, one-key registration, the offline-login fallback and the list of past accounts. Network
 * calls run on new threads and progress dialogs are hidden through the base controller's UI-thread
 * helper. Each outcome reaches the single loginListener as a status string. A successful login
 * fills the shared UserSession from the reply through applyLoginData, saves it and records the
 * account in the "account_history" preferences. Static helpers send SMS codes and open the verify,
 * main, login and web pages.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseRegisterActivity2;
import com.ralreno.oncon.activity.FindPasswordActivity;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.RegisterActivity2;
import com.ralreno.oncon.activity.RegisterActivity3;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.app.account.FindPwdNewPwdActivity;
import com.ralreno.oncon.application.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 账号控制器: 登录 (密码/一键/验证码)、验证码校验、登录后进入主界面、登录过的账号列表.
 * 网络请求在工作线程上执行, 结果通过 LoginListener.onLogined(状态码, 描述, 会话) 返回 (也在工作线程上).
 * 状态码: "0" 成功; "-1" 网络不通但本账号曾用同一密码登录过 (离线进入); "unknown" 服务器无响应;
 * 其余为服务器返回的 status (5 选择账号/找回密码, 7/8/10 需重设密码或验证, 11 需补填手机号 ...).
 */
public class AccountController extends BaseController {
    public static final String TAG = "AccountController";

    public static final String fromKey = "fromKey";
    public static final String messageKey = "message";
    public static final String verifyCodeKey = "verify_type";
    public static final String ticketKey = "ticket";
    public static final String userRegStatusKey = "user_reg_status";
    /** 注册类型 "0": 新用户注册, 需要填写昵称和头像 */
    public static final String typeZeroAlt = "0";

    /**
     * A separate preferences file holds the last successful account, a hash of its password and a
     * JSON array of past accounts, newest first.
     */
    public static final String PREFS = "account_history";
    public static final String KEY_ACCOUNTS = "accounts";
    public static final String KEY_LAST_ACCOUNT = "last_account";
    /**
     * Only a digest of the password is kept. hasLoggedInBefore compares against it to allow
     * offline entry.
     */
    public static final String KEY_LAST_PWD_HASH = "last_pwd_hash";
    /**
     * Caps the stored list: with ten entries already stored, a new login keeps itself plus the
     * nine most recent other accounts.
     */
    public static final int MAX_ACCOUNTS = 10;

    /**
     * Called once per flow on whichever thread ran it, usually a worker thread, so implementations
     * that touch views have to switch to the main thread.
     */
    public interface LoginListener {
        void onLogined(String status, String message, UserSession session);
    }

    /**
     * 进入主界面后的回调; 各调用方重写其中一个.
     */
    public static abstract class ActionCallback {
        /**
         * runCallback calls onDone, then onFinish, then onAction, so a subclass that overrides
         * several hooks gets each of them in that order.
         */
        public void onDone() {
        }

        public void onFinish() {
        }

        public void onAction() {
        }
    }

    /**
     * Pwd sends loginmode "pwd" and OneKey sends "onekey".
     */
    public enum LoginMode {
        Pwd, OneKey
    }

    /**
     * sendCodeAndOpenVerify passes the ordinal to the verify page, so reordering these constants
     * changes the numbers that page receives.
     */
    public enum RegisterType {
        Register, Login, Login_by_VerifyCode, Login_by_NewDevice, Login_by_LongTimeNoLogin, Forget_Password,
        Reset_Password, Scan_Login, Unregister, ThirdParty, OneKey_Reg
    }

    /**
     * Read at callback time, so a listener set after a request has started still receives that
     * request's result.
     */
    public LoginListener loginListener;
    public DialogHelper dialogHelper;

    public AccountController(Context context) {
        super(context);
    }

    @Override
    public void initDatabase() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still showing is dismissed so that it does not outlive the controller's
        // context.
        if (dialogHelper != null && dialogHelper.isShowing()) {
            dialogHelper.dismiss();
        }
    }

    public void setLoginListener(LoginListener listener) {
        this.loginListener = listener;
    }

    // 登录

    public void login(UserSession session, boolean showProgress, int timeout, String extra, boolean remember, LoginMode mode) {
        doLogin(session, showProgress, timeout, extra, remember, false, mode);
    }

    public void startLogin(UserSession session, boolean showProgress, int timeout, String extra, boolean remember, LoginMode mode) {
        login(session, showProgress, timeout, extra, remember, mode);
    }

    /**
     * 在主线程调用时另起线程; 已在工作线程上时直接执行.
     */
    public void doLogin(final UserSession session, final boolean showProgress, final int timeout, final String extra,
                        final boolean remember, final boolean silent, final LoginMode mode) {
        if (showProgress) {
            showProgressDialog(R.string.wait, false);
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                String[] result = loginSync(session, timeout, extra, remember, mode);
                // The dialog is hidden before the listener runs, so the listener never sees it
                // still on screen.
                if (showProgress) {
                    hideProgressDialogInUIThread();
                }
                notifyLogined(result[0], result[1], session);
            }
        };
        // Off the main thread the login runs synchronously on the caller. This is how
        // oneKeyRegister chains it from its own worker thread without starting another thread.
        if (AppSessionManager.isMainThread()) {
            new Thread(task).start();
        } else {
            task.run();
        }
    }

    /**
     * 登录请求本身; 返回 {状态码, 描述}.
     */
    public String[] loginSync(UserSession session, int timeout, String extra, boolean remember, LoginMode mode) {
        String username = !TextUtils.isEmpty(session.getAccount()) ? session.getAccount() : session.getMobile();
        String password = session.getPassword();
        String loginType = TextUtils.isEmpty(session.getLoginType()) ? "0" : session.getLoginType();
        try {
            ApiResult result = new AccountApi(mContext).login(username, password, session.getCountryCode(), loginType,
                    mode == LoginMode.OneKey ? "onekey" : "pwd", extra, timeout);
            // With no response, "-1" is returned only when this username and the hash of this
            // password match the last successful login. A correct repeat login while offline gives
            // "-1"; a different password gives "unknown".
            if (ApiRequest.noResponse(result)) {
                if (hasLoggedInBefore(username, password)) {
                    return new String[]{"-1", result.getMessage()};
                }
                return new String[]{"unknown", result.getMessage()};
            }
            // A refusal passes the server's status through unchanged, such as 5, 7, 8, 10 or 11,
            // and leaves the session untouched.
            if (!result.isSuccess()) {
                return new String[]{result.getStatus(), result.getMessage()};
            }
            // applyLoginData may replace the account with the one in the reply. Because
            // rememberLogin below reads session.getAccount(), the history records the server's
            // account when it differs from the typed username.
            applyLoginData(session, result.getData(), username);
            session.setLoginType(loginType);
            session.setPassword(password);
            session.saveSession();
            // With remember false, the last account and password hash are still stored for offline
            // entry, but no list type is passed, so the account list is left as it was.
            rememberLogin(session.getAccount(), password, remember ? loginType : null, session.getCountryCode());
            MyApplication.getInstance().settings.setLogined(Boolean.TRUE);
            return new String[]{"0", result.getMessage()};
        } catch (Throwable t) {
            Log.error(TAG, t.getMessage(), t);
            return new String[]{"unknown", t.getMessage()};
        }
    }

    /**
     * Exceptions thrown by the listener are logged and swallowed, so they cannot end the worker
     * thread or reach doLogin's caller.
     */
    private void notifyLogined(String status, String message, UserSession session) {
        if (loginListener != null) {
            try {
                loginListener.onLogined(status, message, session);
            } catch (Throwable t) {
                Log.error(TAG, t.getMessage(), t);
            }
        }
    }

    /**
     * 把登录返回的 data 写进会话.
     */
    public static void applyLoginData(UserSession session, Object dataObj, String username) {
        // Data that is not a JSON object (null, an array or a string) is treated as an empty
        // object, so every field below falls back to its default.
        JSONObject data = dataObj instanceof JSONObject ? (JSONObject) dataObj : new JSONObject();
        // "account" wins, then "userid", then the username that was sent; for example
        // {"userid":"u1"} gives "u1" and {} gives the username.
        String account = data.optString("account", data.optString("userid"));
        session.setAccount(TextUtils.isEmpty(account) ? username : account);
        String mobile = data.optString("mobile");
        // A mobile in the reply wins. Otherwise an existing session mobile is kept, and only an
        // empty one falls back to the username.
        if (!TextUtils.isEmpty(mobile)) {
            session.setMobile(mobile);
        } else if (TextUtils.isEmpty(session.getMobile())) {
            session.setMobile(username);
        }
        // sessionid and token are overwritten even when absent, in which case they become "".
        session.setSessionId(data.optString("sessionid"));
        session.setToken(data.optString("token"));
        // 本次登录时间 (ImData: 早于它的改密/登录通知不提示)
        session.setLoginTime(new java.text.SimpleDateFormat("yyyyMMddHHmmssSSS", java.util.Locale.ENGLISH).format(new java.util.Date()));
        // Unlike sessionid, state is changed only when the reply has the key.
        if (data.has("state")) {
            session.setState(data.optString("state"));
        }
        // 本账号的企业 (没有企业时为默认的 "9999") 和员工号
        if (data.has("enter_code")) {
            // A present but empty enter_code is saved as "9999", while enter_name and empid are
            // written even when empty.
            String enterCode = data.optString("enter_code");
            MyApplication.getInstance().settings.setEnterName(data.optString("enter_name"));
            MyApplication.getInstance().settings.setEnterCode(TextUtils.isEmpty(enterCode) ? "9999" : enterCode);
            MyApplication.getInstance().settings.setEmpId(data.optString("empid"));
        }
        // 自己的昵称存入本账号的 nickname 表 ("我" 页在 IM 模式下从本地读取)
        if (!TextUtils.isEmpty(data.optString("nickname"))) {
            // Stored in the session's own database under StringUtil2.getMobile of the account that
            // was just set.
            new ContactNameResolver(session.getDatabase()).saveNickname(StringUtil2.getMobile(session.getAccount()),
                    data.optString("nickname"));
        }
    }

    private SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A null password is hashed as "", so null and "" compare equal. UTF-8 is a charset every Java
     * runtime supports, so the empty fallback below is not reached in practice.
     */
    private static String hash(String password) {
        try {
            return HashUtil.toHexString(HashUtil.digest((password == null ? "" : password).getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /** 同一账号曾用同一密码登录成功过 */
    public boolean hasLoggedInBefore(String username, String password) {
        SharedPreferences p = prefs();
        // An empty username never matches, and a missing stored value (null) never equals a
        // computed hash.
        return !TextUtils.isEmpty(username) && username.equals(p.getString(KEY_LAST_ACCOUNT, null))
                && hash(password).equals(p.getString(KEY_LAST_PWD_HASH, null));
    }

    /**
     * 记下最后一次成功登录; listType 不为空时把账号放到账号列表最前.
     */
    public void rememberLogin(String username, String password, String listType, String countryCode) {
        SharedPreferences p = prefs();
        SharedPreferences.Editor editor = p.edit();
        editor.putString(KEY_LAST_ACCOUNT, username);
        editor.putString(KEY_LAST_PWD_HASH, hash(password));
        // The new account goes first and its older entry is skipped; for example stored [B, A, C]
        // with A logging in becomes [A, B, C].
        if (listType != null && !TextUtils.isEmpty(username)) {
            List<UserInfo> list = getAccountsOfUser();
            JSONArray array = new JSONArray();
            array.put(new UserInfo(username, listType, countryCode).toJson());
            for (UserInfo info : list) {
                if (!username.equals(info.getUsername()) && array.length() < MAX_ACCOUNTS) {
                    array.put(info.toJson());
                }
            }
            editor.putString(KEY_ACCOUNTS, array.toString());
        }
        // apply writes to disk in the background, but reads through this process's
        // SharedPreferences see the change at once.
        editor.apply();
    }

    /** 登录过的账号, 最近的在前 */
    public List<UserInfo> getAccountsOfUser() {
        List<UserInfo> list = new ArrayList<UserInfo>();
        try {
            // A bad entry stops parsing at that point; it is logged, and the entries read before
            // it are returned.
            JSONArray array = new JSONArray(prefs().getString(KEY_ACCOUNTS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(UserInfo.fromJson(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            Log.error(TAG, e);
        }
        return list;
    }

    /**
     * 用短信验证码登录.
     */
    public void loginByVerifyCode(final String countryCode, final String mobile, final String verifyCode) {
        showProgressDialog(R.string.wait, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserSession session = UserSession.getInstance();
                String status;
                String message;
                ApiResult result = new AccountApi(mContext).loginByVerifyCode(countryCode, mobile, verifyCode);
                if (ApiRequest.noResponse(result)) {
                    status = "unknown";
                    // With no response, a local string is reported instead of the server's
                    // message.
                    message = mContext.getString(R.string.login_res_null);
                } else if (result.isSuccess()) {
                    // The session is reset before it is filled, so fields of an earlier login do
                    // not carry over. The password is taken from the reply's data only when that
                    // data is an object.
                    session.reset();
                    session.setLoginType("0");
                    session.setCountryCode(countryCode);
                    applyLoginData(session, result.getData(), mobile);
                    if (result.getData() instanceof JSONObject) {
                        session.setPassword(((JSONObject) result.getData()).optString("password"));
                    }
                    session.saveSession();
                    // Verify-code logins always enter the account list, with type "0".
                    rememberLogin(session.getAccount(), session.getPassword(), "0", countryCode);
                    MyApplication.getInstance().settings.setLogined(Boolean.TRUE);
                    status = "0";
                    message = result.getMessage();
                } else {
                    status = result.getStatus();
                    message = result.getMessage();
                }
                hideProgressDialogInUIThread();
                notifyLogined(status, message, session);
            }
        }).start();
    }

    // 验证码校验

    public void verifyRegisterCode(String mobile, String verifyCode) {
        verifyCode(mobile, verifyCode, "register", null);
    }

    public void verifyScanLoginCode(String mobile, String verifyCode) {
        verifyCode(mobile, verifyCode, "scanlogin", null);
    }

    public void verifyResetPasswordCode(final String mobile, final String verifyCode) {
        verifyCode(mobile, verifyCode, "resetpwd", new Runnable() {
            @Override
            public void run() {
                // Opens the new-password page with the code and mobile. NEW_TASK is added when the
                // context is not an Activity, because Android requires it then, and the current
                // page is finished when it is an Activity.
                Intent intent = new Intent(mContext, FindPwdNewPwdActivity.class);
                intent.putExtra("verifyCode", verifyCode);
                intent.putExtra("needChangemobile", mobile);
                if (!(mContext instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                mContext.startActivity(intent);
                if (mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
            }
        });
    }

    public void verifyUnregisterCode(final String mobile, final String verifyCode) {
        showProgressDialog(R.string.wait, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResult result = new AccountApi(mContext).unregister(mobile, verifyCode);
                hideProgressDialogInUIThread();
                // A successful unregistration logs out instead of notifying the listener; a
                // failure notifies "unknown" or the server's status.
                if (result.isSuccess()) {
                    AppSessionManager.logoutCurrentActivity(R.string.exiting, true);
                } else {
                    notifyLogined(ApiRequest.noResponse(result) ? "unknown" : result.getStatus(), result.getMessage(),
                            UserSession.getInstance());
                }
            }
        }).start();
    }

    /**
     * 校验验证码; 成功时有 onSuccess 就在主线程执行它, 否则通知 "0"; 失败时通知服务器状态.
     */
    private void verifyCode(final String mobile, final String verifyCode, final String purpose, final Runnable onSuccess) {
        showProgressDialog(R.string.wait, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResult result = new AccountApi(mContext).checkVerifyCode(mobile, verifyCode, purpose);
                hideProgressDialogInUIThread();
                // On success with a callback, the callback is posted to the main looper and the
                // listener is skipped. The register and scan-login checks pass no callback, so
                // they report "0".
                if (result.isSuccess() && onSuccess != null) {
                    new Handler(Looper.getMainLooper()).post(onSuccess);
                    return;
                }
                String status = result.isSuccess() ? "0" : (ApiRequest.noResponse(result) ? "unknown" : result.getStatus());
                notifyLogined(status, result.getMessage(), UserSession.getInstance());
            }
        }).start();
    }

    /**
     * 一键注册: 服务器按手机号建号并给出登录密码, 随后登录.
     * 结果: 失败 "1", 网络错误 "-2"; 成功时登录结果经 LoginListener 返回.
     */
    public void oneKeyRegister(final UserSession session, final boolean showProgress, final boolean thirdParty,
                               final BaseRegisterActivity2.LoginResultListener listener) {
        if (showProgress) {
            showProgressDialog(R.string.wait, false);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The mobile falls back to the session account when the session has none.
                String mobile = !TextUtils.isEmpty(session.getMobile()) ? session.getMobile() : session.getAccount();
                ApiResult result = new AccountApi(mContext).oneKeyRegister(mobile);
                if (showProgress) {
                    hideProgressDialogInUIThread();
                }
                // On success the session is reset and logged in with the password the server
                // returned. doLogin runs synchronously on this worker thread, with remember on and
                // a 30 s timeout, so the result arrives through loginListener, not through
                // listener.
                if (result.isSuccess()) {
                    String password = result.getData() instanceof JSONObject
                            ? ((JSONObject) result.getData()).optString("password") : "";
                    session.reset();
                    session.setLoginType("0");
                    session.setAccount(mobile);
                    session.setMobile(mobile);
                    session.setPassword(password);
                    doLogin(session, false, 30000, "", true, false, LoginMode.Pwd);
                } else if (listener != null) {
                    // "-2" means no response and "1" means any refusal by the server.
                    listener.onResult(ApiRequest.noResponse(result) ? "-2" : "1", result.getMessage(), session);
                }
            }
        }).start();
    }

    // 对话框

    public DialogHelper getDialogHelper() {
        // Created on first use and reused afterwards; onDestroy dismisses it.
        if (dialogHelper == null) {
            dialogHelper = new DialogHelper(mContext);
        }
        return dialogHelper;
    }

    /**
     * 密码错误等: 提示后可去找回密码.
     */
    public void showFindPwdDialog(final String countryCode, final String account, String message) {
        new AlertDialog.Builder(mContext)
                .setMessage(TextUtils.isEmpty(message) ? mContext.getString(R.string.login_find_pwd_message) : message)
                .setPositiveButton(R.string.find_password, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(mContext, FindPasswordActivity.class);
                        // The key is spelled "coutryCode", the same spelling sendCodeAndOpenVerify
                        // uses.
                        intent.putExtra("coutryCode", toPlusCode(countryCode));
                        intent.putExtra("mobile", account);
                        mContext.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * 需要重设密码 (type 1) 或短信验证后登录 (type 0): 确认后发验证码并打开验证码页.
     */
    public void showResetPwdDialog(final String countryCode, final String account, String message, final int type) {
        new AlertDialog.Builder(mContext)
                .setMessage(TextUtils.isEmpty(message) ? mContext.getString(R.string.login_reset_pwd_message) : message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        RegisterType rt = type == 1 ? RegisterType.Reset_Password : RegisterType.Login_by_VerifyCode;
                        // The code is sent only with an Activity context; otherwise confirming
                        // just closes the dialog.
                        if (mContext instanceof Activity) {
                            sendCodeAndOpenVerify((Activity) mContext, toPlusCode(countryCode), account, rt, false);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * For example "" gives "+86", "0086" gives "+86", "+1" stays "+1" and "86" stays "86".
     */
    public static String toPlusCode(String countryCode) {
        if (TextUtils.isEmpty(countryCode)) {
            return "+86";
        }
        return countryCode.startsWith("00") ? "+" + countryCode.substring(2) : countryCode;
    }

    /**
     * 发短信验证码, 发出后打开验证码页 (RegisterActivity2); 失败时提示服务器描述.
     */
    public static void sendCodeAndOpenVerify(final Activity activity, final String plusCountryCode, final String mobile,
                                             final RegisterType type, final boolean thirdParty) {
        // "+" becomes "00", and Chinese numbers are sent bare. For example "+86" with "12345"
        // targets "12345", while "+44" with "12345" targets "004412345".
        String normalized = plusCountryCode.replace("+", "00");
        final String target = "0086".equals(normalized) ? mobile : normalized + mobile;
        new SmsCodeRequest(activity, new BaseRequest.OnFinishListener() {
            @Override
            public void finish(final ApiResult result) {
                // The result is moved onto the UI thread before a page is started or a toast is
                // shown.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isSuccess()) {
                            Intent intent = new Intent(activity, RegisterActivity2.class);
                            intent.putExtra("coutryCode", plusCountryCode);
                            intent.putExtra("mobile", mobile);
                            intent.putExtra(fromKey, type.ordinal());
                            intent.putExtra("isfind", type == RegisterType.Forget_Password || type == RegisterType.Reset_Password);
                            intent.putExtra("isReg", type == RegisterType.Register);
                            intent.putExtra("third_party", thirdParty);
                            activity.startActivity(intent);
                        } else {
                            AppSessionManager.toastMessage(activity, TextUtils.isEmpty(result.getMessage())
                                    ? activity.getString(R.string.fail) : result.getMessage());
                        }
                    }
                });
            }
        }).send(target);
    }

    // 页面跳转

    /**
     * 登录成功后进入主界面. 界面上下文: 在工作线程上执行 PrepareDataTask (IM 登录、群同步等,
     * 由 PrepareDataFinishTask 在主线程打开主界面并关闭当前页), 然后在主线程回调.
     * 没有指定标签时打开第一个标签. 其它上下文: 准备后直接打开主界面.
     */
    public static void startMainAfterInit(final Context context, final Bundle extras, final ActionCallback callback) {
        AppSessionManager.initStatisticsSetup();
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            // Extras are merged into the current activity's intent, so they can be read back
            // through getIntent.
            if (extras != null) {
                activity.getIntent().putExtras(extras);
            }
            String bar = extras != null ? extras.getString("selectedBar") : null;
            // With no extras or an empty "selectedBar", TAB_NAMES[0] is opened; openUrl defaults
            // to "".
            final String selectedBar = TextUtils.isEmpty(bar) ? FragmentMainActivity.TAB_NAMES[0] : bar;
            final String openUrl = extras != null && extras.getString("openUrl") != null ? extras.getString("openUrl") : "";
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // PrepareDataTask runs synchronously on this worker thread, so the callback
                    // runs only after it returns.
                    new PrepareDataTask(activity, selectedBar, openUrl).run();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runCallback(callback);
                        }
                    });
                }
            }).start();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // AccountManager.onLoginSuccess runs off the main thread. The main intent is then
                // started on the main looper with NEW_TASK, which a non-Activity context needs,
                // and the callback follows.
                AccountManager.onLoginSuccess();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = AppSessionManager.buildMainIntent(context);
                        if (extras != null) {
                            intent.putExtras(extras);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        runCallback(callback);
                    }
                });
            }
        }).start();
    }

    private static void runCallback(ActionCallback callback) {
        if (callback != null) {
            callback.onDone();
            callback.onFinish();
            callback.onAction();
        }
    }

    public static void startRegister3Activity(Context context, Bundle extras) {
        Intent intent = new Intent(context, RegisterActivity3.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startLoginActivity(Context context, Bundle extras) {
        // A null intent means no login page was built, and nothing happens.
        Intent intent = AppSessionManager.buildLoginIntent(context);
        if (intent == null) {
            return;
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        // CLEAR_TOP removes activities above an existing login page, and the calling activity is
        // finished afterwards.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /** 登录页显示时: 当前不在登录状态 */
    public static void refreshLoginState() {
        MyApplication.getInstance().settings.setLogined(Boolean.FALSE);
    }

    public static boolean hasInviteUrl() {
        return !TextUtils.isEmpty(ConfigConstants.manageTeamUrl);
    }

    public static void startInviteMember(Activity activity, String enterCode) {
        if (!hasInviteUrl()) {
            return;
        }
        String url = ConfigConstants.manageTeamUrl;
        // For example "p" becomes "p?enter_code=E1" and "p?a=1" becomes "p?a=1&enter_code=E1"; a
        // null code gives an empty value.
        url = url + (url.contains("?") ? "&" : "?") + "enter_code=" + (enterCode == null ? "" : enterCode);
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    public static void startFaceFeature(Activity activity) {
        Intent intent = new Intent();
        // The page is started by class name, so a missing activity throws
        // ActivityNotFoundException, which is logged instead of crashing.
        intent.setClassName(activity, "com.ralreno.oncon.activity.PreViewBreforeActivity");
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.error(TAG, e);
        }
    }
}
