/*
 * Logs in with a work number and password. setValue creates the controller, initView binds the
 * inputs, and setListener registers this activity for login results. setListener also swaps each
 * input's underline between the highlighted and normal drawables as focus changes. attemptLogin
 * rejects blank input, fills the shared UserSession and starts the login. onLogined turns the
 * result into a message for WorkNoLoginHandler, which either shows a failure toast or opens the
 * main page through a series of AppSessionManager steps, and then finishes this activity. setValue
 * must run before setListener and before any login click, since both cast controller.
 */
package com.ralreno.oncon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.service.NewRecommendAttentionService;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import unnamed.DigestUtil;
import unnamed.StringUtil2;
import unnamed.EventIds;
import unnamed.AccountController;
import unnamed.StatisticsUtil;
import unnamed.AppSessionManager;
import unnamed.BaseController;
import unnamed.ConfigConstants;
import unnamed.UserSession;

public class BaseWorkNoLoginActivity extends BaseActivity implements AccountController.LoginListener {
	public EditText workNoEdit,passwordEdit;
	public TextView loginButton;
	public View workNoLine,passwordLine;
	public BaseController controller;

	public UserSession loginParams;

	public static final int MSG_LOGIN_OK = 3;
	public static final int MSG_LOGIN_FAIL = 1;
	public static final int MSG_LOGIN_OFFLINE = 5;
	/**
	 * Created with the activity and holds it weakly; messages for an activity that has been
	 * collected are dropped.
	 */
	public WorkNoLoginHandler handler = new BaseWorkNoLoginActivity.WorkNoLoginHandler(this);
	public static class WorkNoLoginHandler extends Handler {

		public WeakReference<BaseWorkNoLoginActivity> weakReference;

		public WorkNoLoginHandler(BaseWorkNoLoginActivity activity) {
			this.weakReference = new WeakReference<BaseWorkNoLoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseWorkNoLoginActivity activity = weakReference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case MSG_LOGIN_FAIL:
				String reason = (String) msg.obj;
				if (StringUtil2.isEmpty(reason)) {
					// An empty or missing reason falls back to the login and fail strings joined
					// by a space.
					reason = activity.getString(R.string.login) + " " + activity.getString(R.string.fail);
				}
				activity.toastToMessage(reason);
				break;
			case MSG_LOGIN_OK:
				navigateToMain(activity);
				break;
			// Offline ("-1") is treated like success and also opens the main page.
			case MSG_LOGIN_OFFLINE:
				navigateToMain(activity);
				break;
			}
		}
	}

	public static void navigateToMain(BaseWorkNoLoginActivity activity) {
		activity.launchMainAndFinish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setValue() {
		controller = new AccountController(this);
	}

	public void initView() {
		workNoEdit = (EditText) findViewById(R.id.workno_et);
		passwordEdit = (EditText) findViewById(R.id.workno_pwd_et);
		loginButton = (TextView) findViewById(R.id.login_btn);
		
		workNoLine=findViewById(R.id.workno_line);
		passwordLine=findViewById(R.id.workno_pwd_line);
	}

	public void setListener() {
		((AccountController) controller).setLoginListener(this);
		workNoEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					workNoLine.setBackgroundResource(R.drawable.workno_line_h);
				}else{	
					workNoLine.setBackgroundResource(R.drawable.workno_line_n);
				}	
			}
		});
		passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					passwordLine.setBackgroundResource(R.drawable.workno_line_h);
				}else{	
					passwordLine.setBackgroundResource(R.drawable.workno_line_n);
				}	
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.login_btn) {
			attemptLogin(workNoEdit.getText().toString(), passwordEdit.getText().toString());
		} else if (id == R.id.common_title_TV_left) {
			finish();
		}

	}

	private void attemptLogin(String workno, String pwd) {

		// The event is tracked on every attempt, including attempts rejected below.
		StatisticsUtil.trackEvent(getApplicationContext(),
				EventIds.WORKNO_LOGIN, null, null);

		// Blank or whitespace-only input is rejected with a prompt. The work number is checked
		// first, so when both fields are empty only its prompt shows.
		if (StringUtil2.isEmpty(workno) || workno.trim().length() == 0) {
			toastToMessage(getString(R.string.please_enter) + getString(R.string.work_number));
			return;
		} else if (StringUtil2.isEmpty(pwd) || pwd.trim().length() == 0) {
			toastToMessage(getString(R.string.please_enter) + getString(R.string.password));
			return;
		}
		loginParams = UserSession.getInstance();
		loginParams.reset();
		loginParams.setLoginType("1");
		loginParams.setAccount(workno);

		try {
			// UTF-8 is supported on every Java platform, so the catch is not expected to run. If
			// it did, the country code below would stay unset.
			loginParams.setPassword(DigestUtil.toHexString(DigestUtil.digest(pwd.getBytes("UTF-8"))));
			loginParams.setCountryCode("0086");
		} catch (UnsupportedEncodingException e) {
			Log.error(ConfigConstants.LOG_TAG, e.getMessage(), e);
		}
		// the hashed value set above is replaced by the plain password
		loginParams.setPassword(pwd);
		((AccountController) controller).startLogin(loginParams, true, 30000,"", false, AccountController.LoginMode.Pwd);
	}

	@Override
	public void onLogined(String ret,String reason, UserSession session) {
		Message msg = Message.obtain();
		if ("0".equals(ret)) {
			msg.what = MSG_LOGIN_OK;
		} else if("-1".equals(ret)){
			msg.what = MSG_LOGIN_OFFLINE;
		}else{
			msg.what = MSG_LOGIN_FAIL;
			msg.obj = reason;
		}
		handler.sendMessage(msg);
	}
	
	private void launchMainAndFinish() {
		AppSessionManager.stopMyServiceLegacy();
		AppSessionManager.checkLoginState();
		AppSessionManager.stopNetMonitor();
		AppSessionManager.stopFriendSync();
		AppSessionManager.flushPendingTasks();
		// Each try block swallows its own exception, so the later steps still run when an earlier
		// one fails.
		try {
			// The flag is stored per account under account + "_sync_personalcontact"; only a true
			// value starts the personal contact sync.
			boolean result = MyApplication.getInstance().sharedPrefs.getBoolean(UserSession.getInstance().getAccount()+"_sync_personalcontact");
			if (result) {
				AppSessionManager.syncPersonalContacts();
			}
			Intent intent_recommend = new Intent(
					MyApplication.getInstance(),
					NewRecommendAttentionService.class);
			startService(intent_recommend);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The session is reset only when a mobile number is set and the state is "0".
			if (!StringUtil2.isEmpty(UserSession.getInstance().getMobile())
					&& "0".equals(UserSession.getInstance().getState())) {
				AppSessionManager.resetSession();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The main activity is started before this one finishes, and any exception thrown by
		// finish is ignored.
		startActivity(AppSessionManager.buildMainIntent((Context) this));
		try {
			finish();
		} catch (Exception e) {
		}
	}
}
