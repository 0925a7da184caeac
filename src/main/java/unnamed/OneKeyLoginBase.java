/*
 * Drives one-tap login and quick registration. DealOneKeyLogin and DealOneKeyRegister read the
 * server's token-validation JSON, store the resolved mobile number and password in fields, and
 * post messages to mUIHandler. The handler takes the next step: logging in through
 * AccountController, handling a registration result, opening the profile-completion screen, or
 * hiding the progress dialog and showing a toast. initDatabase must run first, because it creates
 * accountController and wires its login result back into the handler. finalMobile, password,
 * willDirectLogin and isFirstReg are shared state: they are written before a login starts and read
 * when its result arrives.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1分钟极速注册登录 基类
 */
public abstract class OneKeyLoginBase extends BaseController {
    /**
     * 错误
     */
    public static final int ONEKEY_GETTOKEN_FAIL = 10;
    /**
     * Used for token validation failures and unusable registration states. Unlike
     * ONEKEY_GETTOKEN_FAIL, the handler also calls closeThirdActivity for it.
     */
    public static final int ONEKEY_REG_FAIL = 8;
    /**
     * 开始注册
     */
    public static final int MSG_REGISTER_MOBILE = 11;
    /**
     * 开始登录
     */
    public static final int MSG_Login = 12;

    /**
     * 关闭 ProgressDialog
     */
    public static final int MSG_HideProgressDialog = 13;

    /**
     * 登录失败
     */
    public static final int MESSAGE_LOGIN_FAIL = 1;

    /**
     * Posted by the login listener when the result code is "0".
     */
    public static final int MESSAGE_LOGIN_SUCCESS = 3;

    /**
     * 重新设置密码
     */
    public static final int MESSAGE_LOGIN_Reset_Pwd = 4;

    /**
     * 网络错误
     */
    public static final int MESSAGE_LOGIN_NETERROR = 5;

    /**
     * 登录模块
     */
    public AccountController accountController;

    /**
     * 登录账号对象
     */
    public UserSession acc;

    /**
     * 服务器返回最终的手机号
     */
    public String finalMobile;

    /**
     * 登录或注册密码
     */
    public String password;

    /**
     * 进度条
     */
    public LoadingDialog progressDialog;

    /**
     * 手机号在系统中存在状态下，直接登录
     */
    public boolean willDirectLogin = false;
    /**
     * Read on login success to mark userInfo as a first registration. Both successful registration
     * branches set it to true.
     */
    public boolean isFirstReg = true;

    public OneKeyLoginBase(Context mContext) {
        super(mContext);
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the constructing thread, so the
     * controller must be built on a thread that has one. The handler's work, such as dialogs,
     * toasts and starting activities, then runs there.
     */
    public Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_LOGIN_SUCCESS:
                    if (isFirstReg) {
                        MyApplication.getInstance().userInfo.setFirstReg(true);//首次注册登录
                    }
                    // 与网络错误共用后续处理
                case MESSAGE_LOGIN_NETERROR:
                    // The callback hides the dialog through the handler and finishes mContext, so
                    // mContext must be an Activity here.
                    if (willDirectLogin) {// 已存在用户直接登录
                        AccountController.startMainAfterInit(mContext, null, new AccountController.ActionCallback() {
                            @Override
                            public void onAction() {
                                mUIHandler.sendEmptyMessage(MSG_HideProgressDialog);
                                ((Activity) (mContext)).finish();
                                closeThirdActivity();
                            }
                        });
                    } else {//去完善个人信息
                        // Passes the server-resolved mobile number and password on to the
                        // registration screen. isReg is false.
                        Bundle bundle = new Bundle();
                        bundle.putString("needChangemobile", finalMobile);
                        bundle.putBoolean("isReg", false);
                        bundle.putString("password", password);
                        AccountController.startRegister3Activity(mContext, bundle);
                        hideProgressDialog();
                    }
                    break;
                case MESSAGE_LOGIN_FAIL:
                    closeThirdActivity();
                    hideProgressDialog();
                    String tips = (String) msg.obj;
                    // With no server text, the toast shows the login and fail strings joined by a
                    // space.
                    if (StringUtil2.isEmpty(tips)) {
                        tips = mContext.getString(R.string.login) + " " + mContext.getString(R.string.fail);
                    }
                    toastToMessage(tips);
                    break;
                case MESSAGE_LOGIN_Reset_Pwd:
                    closeThirdActivity();
                    // 密码错误
                    String[] obj = (String[]) msg.obj;
                    // obj holds the listener's result code and message. Code "7" passes flag 1 to
                    // the reset dialog, while "8" and "10" pass 0.
                    boolean needNewPwd = "7".equals(obj[0]);
                    accountController.showResetPwdDialog("0086", finalMobile, obj[1], needNewPwd ? 1 : 0);
                    break;
                case MSG_Login:
                    login();
                    break;
                case MSG_HideProgressDialog:
                    hideProgressDialog();
                    break;
                case MSG_REGISTER_MOBILE:
                    // 1分钟极速注册
                    ApiResult apiResult = (ApiResult) msg.obj;
                    // Status "0" is a new account. It logs in with willDirectLogin false, so
                    // success leads to profile completion.
                    if ("0".equals(apiResult.getStatus())) {//注册成功
                        ClickStatistics.onEvent(mContext, EventIds.REGISTER_SUCCESS, null);
                        AppConfig.justRegistered.set(true);
                        JSONObject jo_oper_reg = (JSONObject) apiResult.getData();
                        try {
                            // If the password key is missing, the previous password is kept and
                            // login still runs.
                            password = jo_oper_reg.getString("password");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        MobclickAgent.onEvent(mContext, "oncon_register_regist");
                        willDirectLogin = false;
                        isFirstReg = true;
                        login();
                    } else if ("5".equals(apiResult.getStatus())) {//手机号已注册
                        JSONObject jo_oper_reg = (JSONObject) apiResult.getData();
                        try {
                            password = jo_oper_reg.getString("password");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        MobclickAgent.onEvent(mContext, "oncon_register_regist");
                        willDirectLogin = true;
                        isFirstReg = true;
                        login();
                    } else {//注册失败
                        if (!TextUtils.isEmpty(apiResult.getMessage())) {
                            hideProgressDialog();
                            toastToMessage(apiResult.getMessage());
                        } else {
                            hideProgressDialog();
                            toastToMessage(R.string.fail);
                        }
                    }
                    break;
                case ONEKEY_REG_FAIL://token验证失败
                    closeThirdActivity();
                    hideProgressDialog();
                    toastToMessage((String) msg.obj);
                    break;
                case ONEKEY_GETTOKEN_FAIL:
                    hideProgressDialog();
                    toastToMessage((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * These hooks do nothing here. Subclasses override the ones they need, and the handler calls
     * closeThirdActivity on failures.
     */
    public void loginAuth() {
    }

    public void loginAuth(boolean fromLogin) {
    }


    /**
     * 一键登录
     */
    public void loginAuthYixin(String processId) {
    }

    public void registerAuth() {
    }


    public void closeThirdActivity() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void initDatabase() {
        accountController = new AccountController(mContext);
        // Maps login result codes onto handler messages. "0" becomes success and "-1" a network
        // error. "7", "8" and "10" become a password reset carrying [code, message]. Anything else
        // is a failure carrying the message.
        accountController.setLoginListener(new AccountController.LoginListener() {
            @Override
            public void onLogined(String resultCode, String resultMsg, UserSession userSession) {
                Message msg = Message.obtain();
                if ("0".equals(resultCode)) {
                    msg.what = MESSAGE_LOGIN_SUCCESS;
                } else if ("-1".equals(resultCode)) {//网络错误提示
                    msg.what = MESSAGE_LOGIN_NETERROR;
                } else if ("8".equals(resultCode) || "10".equals(resultCode) || "7".equals(resultCode)) {
                    msg.what = MESSAGE_LOGIN_Reset_Pwd;
                    String[] obj = new String[2];
                    obj[0] = resultCode;
                    obj[1] = resultMsg;
                    msg.obj = obj;
                } else {
                    msg.what = MESSAGE_LOGIN_FAIL;
                    msg.obj = resultMsg;
                }
                // The result is routed through the handler so UI work runs on the handler's
                // thread, whichever thread the listener fires on.
                mUIHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 一键登录
     */
    public void DealOneKeyLogin(JSONObject value) {
        try {
            // A null response is treated as a failed token validation.
            if (value == null) {//token验证失败
                Message message = mUIHandler.obtainMessage(ONEKEY_REG_FAIL, mContext.getString(R.string.login_token_valid_fail_retry));
                mUIHandler.sendMessage(message);
                return;
            }
            String status = value.optString("status");//返回状态
            // The message falls back from alertmsg to desc to errmsg. optString returns an empty
            // string for a missing key, so the emptiness checks move on to the next key.
            String alertMsg = value.optString("alertmsg");//提示信息
            if (TextUtils.isEmpty(alertMsg)) {
                alertMsg = value.optString("desc");
            }
            if (TextUtils.isEmpty(alertMsg)) {
                alertMsg = value.optString("errmsg");
            }
            // Both status and validate_status must be "0". Every other outcome posts
            // ONEKEY_REG_FAIL with alertMsg appended on a new line when it is present.
            if (TextUtils.equals("0", status)) {
                String validateStatus = value.optString("validate_status");//一键登录token验证状态，0为成功
                if (TextUtils.equals(validateStatus, "0")) {
                    JSONObject result = value.optJSONObject("validate_result");
                    // If validate_result is absent, result is null. The exception thrown here is
                    // only logged by the catch below and no message reaches the UI.
                    String mobilePhone = result.optString("mobilephone");//一键登录得到手机号
                    String verificationCode = result.optString("ver_code");//验证码，验证成功后使用该字段进行注册
                    finalMobile = mobilePhone;
                    String autoRegStatus = result.optString("auto_reg_status");//一键登录注册状态
                    // Codes "0" and "2" both log in directly with the server's loginPwd, and "1"
                    // fails with a retry prompt. "3" sends a registration request whose ApiResult
                    // goes to the handler as MSG_REGISTER_MOBILE.
                    if (TextUtils.equals("0", autoRegStatus)) {//已注册直接登录
                        password = value.optJSONObject("oncon_logininfo").optString("loginPwd");
                        willDirectLogin = true;
                        mUIHandler.sendEmptyMessage(MSG_Login);
                    } else if (TextUtils.equals("1", autoRegStatus)) {// 已注册，无法登陆
                        Message message = mUIHandler.obtainMessage(ONEKEY_REG_FAIL, mContext.getString(R.string.retry));
                        mUIHandler.sendMessage(message);
                    } else if (TextUtils.equals("3", autoRegStatus)) {//注册未完成，继续注册
                        ApiResult oncon_register =
                                new ApiRequestFactory(mContext).registerMobile(mobilePhone, verificationCode, "1");
                        mUIHandler.obtainMessage(MSG_REGISTER_MOBILE, oncon_register).sendToTarget();
                    } else if (TextUtils.equals("2", autoRegStatus)) {
                        password = value.optJSONObject("oncon_logininfo").optString("loginPwd");
                        willDirectLogin = true;
                        mUIHandler.sendEmptyMessage(MSG_Login);
                    } else {
                        Message message = mUIHandler.obtainMessage(ONEKEY_REG_FAIL, mContext.getString(R.string.login_token_valid_fail_retry) + (TextUtils.isEmpty(alertMsg) ? "" : ("\n" + alertMsg)));
                        mUIHandler.sendMessage(message);
                    }
                } else {//token验证失败
                    Message message = mUIHandler.obtainMessage(ONEKEY_REG_FAIL, mContext.getString(R.string.login_token_valid_fail_retry) + (TextUtils.isEmpty(alertMsg) ? "" : ("\n" + alertMsg)));
                    mUIHandler.sendMessage(message);
                }
            } else {//token验证失败
                Message message = mUIHandler.obtainMessage(ONEKEY_REG_FAIL, mContext.getString(R.string.login_token_valid_fail_retry) + (TextUtils.isEmpty(alertMsg) ? "" : ("\n" + alertMsg)));
                mUIHandler.sendMessage(message);
            }
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    /**
     * 一分钟极速注册
     */
    public void DealOneKeyRegister(JSONObject value) {
        try {
            // Unlike DealOneKeyLogin, a response without a status key is also rejected here.
            if (value == null || !value.has("status")) {//token验证失败
                Message message = mUIHandler.obtainMessage(ONEKEY_REG_FAIL, mContext.getString(R.string.login_token_valid_fail_retry));
                mUIHandler.sendMessage(message);
                return;
            }
            String status = value.optString("status");//返回状态
            if (TextUtils.equals("0", status)) {
                String validateStatus = value.optString("validate_status");//一分钟极速注册token验证状态，0为成功
                if (TextUtils.equals(validateStatus, "0")) {
                    JSONObject result = value.optJSONObject("validate_result");
                    String mobilePhone = result.optString("mobilephone");//一分钟极速注册 注册手机号
                    String verificationCode = result.optString("ver_code");//验证码，验证成功后使用该字段进行注册
                    finalMobile = mobilePhone;
                    String autoRegStatus = result.optString("auto_reg_status");//一分钟极速注册是否注册 1已注册，无法注册 2未注册 3注册未完成，完成注册
                    if (TextUtils.equals("1", autoRegStatus)) {// 已注册，无法再注册
                        Message message = mUIHandler.obtainMessage(ONEKEY_REG_FAIL, mContext.getString(R.string.retry));
                        mUIHandler.sendMessage(message);
                    } else if (TextUtils.equals("3", autoRegStatus)) {//已注册未完成，再次注册
                        ApiResult oncon_register =
                                new ApiRequestFactory(mContext).registerMobile(mobilePhone, verificationCode, "1");
                        mUIHandler.obtainMessage(MSG_REGISTER_MOBILE, oncon_register).sendToTarget();
                    } else if (TextUtils.equals("2", autoRegStatus)) {//未注册
                        JSONObject loginInfo = value.optJSONObject("oncon_logininfo");
                        password = loginInfo.optString("loginPwd");
                        //跳转到手机号注册
                        go2Register3(AccountController.RegisterType.OneKey_Reg.ordinal());
                    } else {
                        Message message = mUIHandler.obtainMessage(ONEKEY_REG_FAIL,
                                mContext.getString(R.string.login_token_valid_fail_retry));
                        mUIHandler.sendMessage(message);
                    }
                } else {//token验证失败
                    Message message = mUIHandler.obtainMessage(ONEKEY_REG_FAIL,
                            mContext.getString(R.string.login_token_valid_fail_retry));
                    mUIHandler.sendMessage(message);
                }
            } else {
                // For a non-zero status, alertmsg is shown if the key exists, otherwise desc. Only
                // JSONException is caught, so other runtime exceptions, such as a null
                // validate_result, reach the caller.
                Message message = mUIHandler.obtainMessage(ONEKEY_REG_FAIL,
                        value.has("alertmsg") ? value.getString("alertmsg") : value.optString("desc"));
                mUIHandler.sendMessage(message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void initProgressDialog(Context context) {
        // The dialog is created only once and reused. After hideProgressDialog clears it,
        // initProgressDialog must be called again before showProgressDialog has any effect.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(context);
            progressDialog.setMessage(R.string.wait);
        }
    }

    public void showProgressDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void hideProgressDialog() {
        super.hideProgressDialog();
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The field is cleared so the next initProgressDialog builds a new dialog,
                // possibly for a different context.
                progressDialog = null;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 登录的具体操作
     */
    private void login() {
        // A fresh session is built from the stored finalMobile and password, with login type "0"
        // and no token or session id.
        acc = UserSession.create();
        acc.reset();
        acc.setLoginType("0");
        acc.setMobile(finalMobile);
        acc.setPassword(password);
        acc.setToken(null);
        acc.setSessionId(null);
        // Without initDatabase no login is sent, so no result message arrives and the progress
        // dialog stays up.
        if (accountController != null) {
            accountController.doLogin(acc, false, 30000, "", true, false, AccountController.LoginMode.OneKey);
        }
    }

    /**
     * 跳转至注册页面
     */
    private void go2Register3(int type) {
        Bundle bundle = new Bundle();
        bundle.putString("needChangemobile", finalMobile);
        bundle.putString("password", password);
        // The receiving screen reads the register type ordinal under AccountController.fromKey.
        bundle.putInt(AccountController.fromKey, type);
        AccountController.startRegister3Activity(mContext, bundle);
    }
}
