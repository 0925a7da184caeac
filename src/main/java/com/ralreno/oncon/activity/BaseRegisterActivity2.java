/*
 * Drives the verification-code screen used for registration, login, password reset, scan login,
 * unregister and third-party binding. onCreate reads the action type, setValues derives the
 * normalized and full phone numbers, and submitVerifyCode sends the typed code to the
 * AccountController call that matches that type. Login results come back through onLogined, and
 * other results through request callbacks. Each result is turned into a Message code and posted to
 * RegisterHandler, which shows an error toast or navigates. A successful login goes to the main
 * page when isLoginMode is set; otherwise it opens the password page with the phone number and
 * password in a Bundle. initController must run before setListeners and before any click, because
 * both cast and use controller.
 */
package com.ralreno.oncon.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import unnamed.StringUtil2;
import unnamed.ApiResult;
import unnamed.AppStatusRequest;
import unnamed.VoiceCodeRequest;
import unnamed.EventIds;
import unnamed.CustomDialog;
import unnamed.AccountController;
import unnamed.StatisticsUtil;
import unnamed.ApiRequest;
import unnamed.AppSessionManager;
import unnamed.BaseController;
import unnamed.UserSession;

public class BaseRegisterActivity2 extends BaseActivity implements AccountController.LoginListener {
	/**
	 * Message codes posted to uiHandler. onLogined maps "0" to MSG_LOGIN_OK, "-1" to
	 * MSG_LOGIN_OFFLINE and anything else to MSG_LOGIN_FAIL. The one-key callback maps "1" to
	 * MSG_ONEKEY_FAIL and "-2" to MSG_SOCKET_ERROR.
	 */
	public static final int MSG_LOGIN_FAIL = 1;
	public static final int MSG_LOGIN_OK = 3;
	public static final int MSG_LOGIN_OFFLINE = 5;
	public static final int MSG_SOCKET_ERROR = 6;
	public static final int MSG_ONEKEY_FAIL = 7;
	public static final int MSG_RESERVED = 8;
	public static final int MSG_VOICE_CODE = 10;
	public BaseController controller;
	public EditText checkCodeEdit;
	public TextView mobileText, resendText, resendMemo;
	public LinearLayout oneKeyRegisterLayout;
	public View checkCodeLine;
	/**
	 * countryCode arrives with a leading "+". normalizedCountryCode swaps "+" for "00", and
	 * fullMobile drops that prefix for "0086". All three stay null until setValues runs.
	 */
	public String countryCode, mobile, normalizedCountryCode, fullMobile, password, tokenData, extraData;
	/**
	 * isLoginMode decides where a successful login leads: the main page when true, the password
	 * page when false.
	 */
	public boolean isLoginMode = false, needNotifyContacts = false;
	public UserSession loginParams;
	public boolean isFindPassword = false, isRegister = true, isThirdParty = false, wasLoggedIn = false;
	/**
	 * Starts true and is switched to false at most once, by compareAndSet when a third-party bind
	 * succeeds.
	 */
	public AtomicBoolean pendingFirstLogin = new AtomicBoolean(true);
	/**
	 * The handler holds the activity only weakly, so queued messages do not keep a finished
	 * activity reachable.
	 */
	public RegisterHandler uiHandler = new RegisterHandler(this);
	public int actionType;
	public CustomDialog voiceCodeDialog;

	@Override
	public void onCreate(Bundle saveInstanceBundle) {
		super.onCreate(saveInstanceBundle);

		if (getIntent() != null) {
			isFindPassword = getIntent().getBooleanExtra("isfind", false);
			isThirdParty = getIntent().getBooleanExtra("third_party", false);
		}
		// Defaults to the Register ordinal when the intent has no fromKey extra; submitVerifyCode
		// branches on this value.
		actionType = getIntent().getIntExtra(AccountController.fromKey, AccountController.RegisterType.Register.ordinal());
		wasLoggedIn = false;
		// These same four login types are routed to loginByVerifyCode in submitVerifyCode.
		if (AccountController.RegisterType.Login_by_VerifyCode.ordinal() == actionType || AccountController.RegisterType.Login_by_NewDevice.ordinal() == actionType
				|| AccountController.RegisterType.Login_by_LongTimeNoLogin.ordinal() == actionType || AccountController.RegisterType.Login.ordinal() == actionType) {
			isLoginMode = true;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the page, and returning true skips the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitPage();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public static class RegisterHandler extends Handler {

		public WeakReference<BaseRegisterActivity2> weakReference;

		public RegisterHandler(BaseRegisterActivity2 activity) {
			this.weakReference = new WeakReference<BaseRegisterActivity2>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Any exception raised while handling a message is logged and not rethrown.
			try {
				BaseRegisterActivity2 activity = weakReference.get();
				switch (msg.what) {
				case MSG_LOGIN_FAIL:
					// An empty or missing reason falls back to the login and fail strings joined
					// by a space.
					String reason = (String) msg.obj;
					if (StringUtil2.isEmpty(reason)) {
						reason = activity.getString(R.string.login) + " " + activity.getString(R.string.fail);
					}
					activity.toastToMessage(reason);
					break;
				case MSG_LOGIN_OK:
					// The contacts flag is saved to shared preferences before navigating away.
					if (activity.needNotifyContacts) {
						MyApplication.getInstance().sharedPrefs.setNeedNotifyContacts(true);
					}
					if (activity.isLoginMode) {
						navigateAfterLogin(activity);
					} else {
						navigateToChangeMobile(activity);
					}
					break;
				// Shows a fixed string; any reason attached to the message is not read here.
				case MSG_SOCKET_ERROR:
					activity.toastToMessage(activity.getString(R.string.one_login_socket_exception));
					break;
				case MSG_ONEKEY_FAIL:
					activity.toastToMessage(activity.getString(R.string.onekey_register_fail));
					break;
				// Navigates the same way as MSG_LOGIN_OK, but leaves the contacts flag unchanged.
				case MSG_LOGIN_OFFLINE:
					if (activity.isLoginMode) {
						navigateAfterLogin(activity);
					} else {
						navigateToChangeMobile(activity);
					}
					break;
				}
			} catch (Exception e) {
				Log.logException(e);
			}
		}
	}

	public static void navigateAfterLogin(BaseRegisterActivity2 activity) {
		activity.enterMainPage();
	}

	public static void navigateToChangeMobile(BaseRegisterActivity2 activity) {
		activity.openChangeMobilePage();
	}

	private void exitPage() {
		finish();
	}

	private void enterMainPage() {
		// The dialog stays up until the callback below hides it through the controller.
		showProgressDialog(R.string.wait, true);
		AccountController.startMainAfterInit(BaseRegisterActivity2.this, new Bundle(), new AccountController.ActionCallback() {

			@Override
			public void onFinish() {
				controller.hideProgressDialogInUIThread();
				// Closes every open activity except the main class.
				MyApplication.getInstance().activityManager.finishAllExcept(AppSessionManager.getMainClass());
			}
		});
	}

	private void openChangeMobilePage() {
		// BaseRegisterActivity3.setValues reads these keys. needChangemobile becomes its mobile,
		// and verifyCodeKey equal to typeZeroAlt, together with a Register action type, makes its
		// isResetMode true.
		Bundle bundle = new Bundle();
		bundle.putString("needChangemobile", fullMobile);
		bundle.putString("password", password);
		if (isRegister) {
			bundle.putString(AccountController.verifyCodeKey, AccountController.typeZeroAlt);
		}
		AccountController.startRegister3Activity(BaseRegisterActivity2.this, bundle);
	}

	public void initController() {
		// setListeners and the click handlers cast controller to AccountController, so they depend
		// on this having run first.
		controller = new AccountController(BaseRegisterActivity2.this);
	}

	public void initViews() {
		mobileText = (TextView) findViewById(R.id.mobile_TV);
		checkCodeEdit = (EditText) findViewById(R.id.check_code_ET);
		resendText = (TextView) findViewById(R.id.resendTV);
		resendMemo = (TextView) findViewById(R.id.resend_memo);
		oneKeyRegisterLayout = (LinearLayout) findViewById(R.id.onekey_register_ll);
		checkCodeLine = findViewById(R.id.checkCodeLine);

		// The positive button requests a voice code using normalizedCountryCode and mobile, so
		// setValues must have run before it is pressed.
		voiceCodeDialog = new CustomDialog(this);
		voiceCodeDialog.setTitle(R.string.voice_code_dialog_title);
		voiceCodeDialog.setMessage(R.string.voice_code_dialog_message);
		voiceCodeDialog.setExtraViewVisibility(View.GONE);
		voiceCodeDialog.setPositiveButton(R.string.good, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				StatisticsUtil.trackEvent(getApplicationContext(), EventIds.VOICE_CODE_CONFIRM, null, null);
				MobclickAgent.onEvent(BaseRegisterActivity2.this, "oncon_register_sendvalcode");
				VoiceCodeRequest vs = new VoiceCodeRequest(BaseRegisterActivity2.this, new ApiRequest.ResultCallback() {
					@Override
					public void finish(ApiResult dc) {
						uiHandler.obtainMessage(MSG_VOICE_CODE, dc).sendToTarget();
					}
				});
				// Uses the same number rule as fullMobile. For "0086" only the local number is
				// sent; otherwise "0044" and "7000" give "00447000".
				vs.sendVoiceCode((normalizedCountryCode.equals("0086") ? mobile : normalizedCountryCode + mobile));
			}
		});
		voiceCodeDialog.setNegativeButton(R.string.voice_code_dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				StatisticsUtil.trackEvent(getApplicationContext(), EventIds.VOICE_CODE_CANCEL, null, null);
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.common_title_TV_left) {
			StatisticsUtil.trackEvent(getApplicationContext(), EventIds.VERIFY_CODE_BACK, null, null);
			exitPage();
		} else if (id == R.id.confirm) {
			StatisticsUtil.trackEvent(getApplicationContext(), EventIds.VERIFY_CODE_CONFIRM, null, null);
			submitVerifyCode();
		} else if (id == R.id.onekey_register) {
			// Cleared so that a MSG_LOGIN_OK or MSG_LOGIN_OFFLINE arriving afterwards leads to the
			// password page, not the main page.
			isLoginMode = false;
			((AccountController) controller).oneKeyRegister(UserSession.getInstance(), true, isThirdParty, new LoginResultListener() {
				@Override
				public void onResult(String ret, String reason, UserSession session) {
					// Message.obtain leaves what at 0, so any ret other than "1" or "-2" posts a
					// message that no case in RegisterHandler handles.
					Message msg = Message.obtain();
					if ("1".equals(ret)) {
						msg.what = MSG_ONEKEY_FAIL;
					} else if ("-2".equals(ret)) {
						msg.what = MSG_SOCKET_ERROR;
						msg.obj = reason;
					}
					uiHandler.sendMessage(msg);

				}
			});
		}

	}

	private void submitVerifyCode() {
		// Surrounding whitespace is trimmed. An empty code only shows a prompt and sends nothing.
		final String verifycode = checkCodeEdit.getText().toString().trim();
		if (StringUtil2.isEmpty(verifycode)) {
			toastToMessage(R.string.please_enter_verifycode);
			return;
		}
		// Exactly one branch runs, chosen by actionType first and by isThirdParty only for the
		// remaining types. Every branch except unregister and third-party sends
		// normalizedCountryCode + mobile, which keeps the "0086" prefix, unlike fullMobile.
		if (AccountController.RegisterType.Forget_Password.ordinal() == actionType || AccountController.RegisterType.Reset_Password.ordinal() == actionType) {
			((AccountController) controller).verifyResetPasswordCode(normalizedCountryCode + mobile, verifycode);
		} else if (AccountController.RegisterType.Scan_Login.ordinal() == actionType) {
			((AccountController) controller).verifyScanLoginCode(normalizedCountryCode + mobile, verifycode);
		} else if (AccountController.RegisterType.Login_by_VerifyCode.ordinal() == actionType || AccountController.RegisterType.Login_by_NewDevice.ordinal() == actionType || AccountController.RegisterType.Login_by_LongTimeNoLogin.ordinal() == actionType
				|| AccountController.RegisterType.Login.ordinal() == actionType) {
			((AccountController) controller).loginByVerifyCode(normalizedCountryCode, normalizedCountryCode + mobile, verifycode);
		} else if (AccountController.RegisterType.Unregister.ordinal() == actionType) {
			((AccountController) controller).verifyUnregisterCode(UserSession.getInstance().getMobile(), verifycode);
		} else if (isThirdParty) {
			// Binds fullMobile to the third-party account. On success the server's "pwd" becomes
			// password and a password login starts, whose outcome arrives in onLogined.
			AppStatusRequest request = new AppStatusRequest(BaseRegisterActivity2.this, new AppStatusRequest.AppStatusCallback() {
				@Override
				public void finish(ApiResult dataccept) {
					Looper.prepare();
					if (dataccept != null) {
						String errcode = dataccept.getErrorCode();
						if (dataccept.isSuccess()) {
							pendingFirstLogin.compareAndSet(true, false);
							StatisticsUtil.trackEvent(getApplicationContext(), EventIds.THIRD_PARTY_BIND_SUCCESS, null, null);
							JSONObject body = (JSONObject) dataccept.getData();
							try {
								// getString throws if "pwd" is absent; the catch below then prints
								// the trace, and no login starts.
								if (body.getString("pwd") != null) {
									password = body.getString("pwd");
									loginAndNavigate(BaseRegisterActivity2.this);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if ("1".equals(errcode)) {
							toastToMessage(R.string.weibo_bind_fail);
						} else if ("2".equals(errcode)) {
							toastToMessage(R.string.mobile_bindandupdate_2);
						}
					}
					// the loop runs what was posted to this thread, then ends
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			});
			request.bindMobile(fullMobile, verifycode);
		} else {
			((AccountController) controller).verifyRegisterCode(normalizedCountryCode + mobile, verifycode);
		}
	}

	public static void loginAndNavigate(BaseRegisterActivity2 activity) {
		activity.loginWithPassword();
	}

	private void loginWithPassword() {
		// The shared session is reset and refilled with login type "0", fullMobile, password,
		// tokenData and extraData before doLogin reads it.
		loginParams = UserSession.getInstance();
		loginParams.reset();
		loginParams.setLoginType("0");
		loginParams.setAccount(fullMobile);
		loginParams.setPassword(password);
		loginParams.setToken(tokenData);
		loginParams.setExtra(extraData);
		((AccountController) controller).doLogin(loginParams, isLoginMode, 30000,"", true, false, AccountController.LoginMode.Pwd);
	}

	public interface LoginResultListener {
		void onResult(String ret, String reason, UserSession session);
	}

	@Override
	public void onLogined(String ret,String reason, UserSession session) {
		// OK and OFFLINE both navigate in RegisterHandler; only a failure carries the reason as
		// obj.
		Message msg = Message.obtain();
		if ("0".equals(ret)) {
			msg.what = MSG_LOGIN_OK;
		} else if("-1".equals(ret)){
			msg.what = MSG_LOGIN_OFFLINE;
		}else{
			msg.what = MSG_LOGIN_FAIL;
			msg.obj = reason;
		}
		uiHandler.sendMessage(msg);
	}

	public void setValues() {
		// The "coutryCode" key must match the sender's key exactly. A null value makes the replace
		// call below throw.
		countryCode = getIntent().getStringExtra("coutryCode");
		mobile = getIntent().getStringExtra("mobile");
		mobileText.setText(countryCode + " " + mobile);
		// Every "+" becomes "00", so "+86" turns into "0086" and "+44" into "0044".
		normalizedCountryCode = countryCode.replace("+", "00");
		fullMobile = "0086".equals(normalizedCountryCode) ? mobile : normalizedCountryCode + mobile;

		// Defaults to false here, replacing the field's true initializer. It decides whether
		// openChangeMobilePage adds verifyCodeKey.
		isRegister = getIntent().getBooleanExtra("isReg", false);
	}

	public void setListeners() {
		((AccountController) controller).setLoginListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticsUtil.trackEvent(getApplicationContext(), EventIds.VERIFY_CODE_PAUSE, null, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatisticsUtil.trackPage(EventIds.VERIFY_CODE_PAGE);
		StatisticsUtil.trackEvent(getApplicationContext(), EventIds.VERIFY_CODE_RESUME, null, null);
	}
}
