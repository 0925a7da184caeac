/*
 * Runs the set-password step that follows code verification. setValues reads the mobile number,
 * password and mode from the launching intent, and in reset mode it shows the memo, avatar and
 * nickname views. Login results reach onLogined and are posted as message codes to
 * RegisterStepHandler. On success the handler uploads any picked avatar and starts the main page;
 * on failure it hides the progress dialog and shows the reason. The avatar comes back from
 * FriendCicleSelectImageActivity through onActivityResult and ImagePickResultHandler, and
 * onDestroy recycles the bitmap and releases the helper. initController must run before
 * setListeners and before any login, since both use controller.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.fc.selectimage.FriendCicleSelectImageActivity;
import com.ralreno.oncon.app.account.PasswordView;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.HeadImageView;
import com.ralreno.oncon.widget.TitleView;

import java.lang.ref.WeakReference;

import unnamed.StringUtil2;
import unnamed.ImagePickResultHandler;
import unnamed.EventIds;
import unnamed.AccountController;
import unnamed.StatisticsUtil;
import unnamed.AppSessionManager;
import unnamed.ConfigConstants;
import unnamed.UserSession;

public class BaseRegisterActivity3 extends BaseActivity implements AccountController.LoginListener {
	public static final int MSG_LOGIN_FINISH = 3;
	public static final int MSG_LOGIN_FAIL = 1;
	public static final int MSG_UPDATE_PASSWORD_FAIL = 4;
	public AccountController controller;
	public PasswordView newPwdView, confirmPwdView;
	public TitleView titleView;
	public TextView nextButton;
	public HeadImageView headImage;
	public EditText nicknameEdit;
	public String mobile, password;
	public ImagePickResultHandler imageHelper;
	public Intent launchIntent;
	public String channelName, extraName, extraType;
	public Bitmap avatarBitmap;
	public int actionType;
	/**
	 * Holds the activity weakly; messages that arrive after it is collected are dropped by the
	 * null check below.
	 */
	public BaseRegisterActivity3.RegisterStepHandler handler = new BaseRegisterActivity3.RegisterStepHandler(this);

	public static class RegisterStepHandler extends Handler {

		public WeakReference<BaseRegisterActivity3> weakReference;

		public RegisterStepHandler(BaseRegisterActivity3 activity) {
			this.weakReference = new WeakReference<BaseRegisterActivity3>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseRegisterActivity3 activity = weakReference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case MSG_LOGIN_FAIL:
				// Starts another password login from the password stored in the session.
				activity.submitPasswordReset();
				break;
			case MSG_LOGIN_FINISH:
				startRegister(activity);
				break;
			case MSG_UPDATE_PASSWORD_FAIL:
				activity.hideProgressDialog();
				String reason = (String) msg.obj;
				// An empty or missing reason falls back to the login and fail strings joined by a
				// space.
				if (StringUtil2.isEmpty(reason)) {
					reason = activity.getString(R.string.login) + " " + activity.getString(R.string.fail);
				}
				activity.toastToMessage(reason);
				break;
			}
		}
	}

	public static void startRegister(BaseRegisterActivity3 activity) {
		activity.doRegister();
	}

	private void doRegister() {

		// The upload is started only when a bitmap was picked; the main page is started either
		// way.
		if (imageHelper != null && imageHelper.bitmap != null) {
			imageHelper.upload(imageHelper.bitmap, mobile);
		}
		AccountController.startMainAfterInit(BaseRegisterActivity3.this, new Bundle(), new AccountController.ActionCallback() {

			@Override
			public void onFinish() {
				controller.hideProgressDialogInUIThread();
				MyApplication.getInstance().activityManager.finishAllExcept(AppSessionManager.getMainClass());
			}
		});

	}

	public void initController() {
		controller = new AccountController(this);
		// imageHelper is created here, so in onActivityResult or onDestroy it is null unless
		// initController ran.
		imageHelper = ImagePickResultHandler.create(BaseRegisterActivity3.this);
	}

	public void initViews() {
		titleView = (TitleView) findViewById(R.id.title);
		// nickname_ET and next may be absent from the layout, so nicknameEdit and nextButton can
		// stay null; setValues checks nextButton before using it.
		if (findViewById(R.id.nickname_ET) != null) {
			nicknameEdit = (EditText) findViewById(R.id.nickname_ET);
		}
		newPwdView = (PasswordView) findViewById(R.id.newpwd);
		confirmPwdView = (PasswordView) findViewById(R.id.confirmpwd);
		newPwdView.setHint(R.string.set_password);
		styleEditText(newPwdView.passwordEdit);
		confirmPwdView.setHint(R.string.confirmpwd);
		styleEditText(confirmPwdView.passwordEdit);

		if (findViewById(R.id.next) != null) {
			nextButton = (TextView) findViewById(R.id.next);
		}

		headImage = (HeadImageView) findViewById(R.id.head_IV);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 20010 is the request code onClick uses to open the image picker. All four codes are
		// handled the same way.
		case 1001:
		case 1002:
		case 2002:
		case 20010:
			try {
				if (imageHelper != null) {
					imageHelper.handleResult(requestCode, avatarBitmap, data, headImage, mobile, false);
				}
			} catch (Exception e) {
				// An error while handling the picked image is logged, and the page stays open.
				Log.error(ConfigConstants.LOG_TAG, e.getMessage(), e);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.common_title_TV_left) {
			finish();
		} else if (id == R.id.head_IV || id == R.id.head_ll) {
			Intent intent = new Intent(this, FriendCicleSelectImageActivity.class);
			intent.putExtra("channel", "mng_self_head");
			intent.putExtra("need_select", 1);
			intent.putExtra("showVideo", false);
			startActivityForResult(intent, 20010);
		}

	}

	public boolean isResetMode() {
		// True only when the action is Register and verifyCodeKey equals typeZeroAlt.
		// BaseRegisterActivity2 sets that key when its isRegister is true.
		return AccountController.RegisterType.Register.ordinal() == actionType && AccountController.typeZeroAlt.equals(channelName);
	}

	public void submitPasswordReset() {
		UserSession user = UserSession.getInstance();
		// The password is read before reset() and written back after it. The new login therefore
		// uses the session's stored password, not the password field from the intent.
		String password = user.getPassword();
		user.reset();
		user.setAccount(mobile);
		user.setPassword(password);
		user.setLoginType("0");
		user.setToken(null);
		user.setExtra(null);
		controller.doLogin(user, false, 30000,"", true, false, AccountController.LoginMode.Pwd);
	}

	@Override
	public void onLogined(String ret,String reason, UserSession session) {
		Message msg = Message.obtain();
		if ("0".equals(ret)) {
			msg.what = MSG_LOGIN_FINISH;
		} else if(!"-1".equals(ret)){
			msg.what = MSG_UPDATE_PASSWORD_FAIL;
			msg.obj = reason;
		}
		handler.sendMessage(msg);
	}

	@Override
	public void onCreate(Bundle saveInstanceBundle) {
		super.onCreate(saveInstanceBundle);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// isRecycled prevents recycling the same bitmap twice.
		if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
			avatarBitmap.recycle();
		}
		if (imageHelper != null) {
			imageHelper.release();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and does nothing; the title's left button is the way to leave this
		// page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void setValues() {
		launchIntent = getIntent();
		String changemobile = launchIntent.getStringExtra("needChangemobile");
		password = launchIntent.getStringExtra("password");
		if (nextButton != null) {
			nextButton.setText(R.string.confirm);
		}

		// An empty or missing needChangemobile leaves mobile unchanged.
		if (!TextUtils.isEmpty(changemobile)) {
			mobile = changemobile;
		}
		channelName = launchIntent.getStringExtra(AccountController.verifyCodeKey);
		extraName = launchIntent.getStringExtra(AccountController.ticketKey);
		extraType = launchIntent.getStringExtra(AccountController.userRegStatusKey);
		// Defaults to Register when fromKey is absent, so isResetMode then depends only on
		// channelName.
		actionType = launchIntent.getIntExtra(AccountController.fromKey, AccountController.RegisterType.Register.ordinal());
		if (isResetMode()) {
			// Each view is looked up and null-checked, because not every layout contains all
			// three.
			View vw = findViewById(R.id.memo);
			if (vw != null) {
				vw.setVisibility(View.VISIBLE);
			}
			if (headImage != null) {
				headImage.setVisibility(View.VISIBLE);
			}
			vw = findViewById(R.id.nickname_BG);
			if (vw != null) {
				vw.setVisibility(View.VISIBLE);
			}
		}
	}

	private void styleEditText(EditText editText) {
		// Applies the shared look of both password inputs: 16dp text, with padding of dp15 on the
		// left, dp10 on the right and none vertically.
		editText.setHintTextColor(Color.parseColor("#dfdfdf"));
		editText.setTextColor(Color.parseColor("#919291"));
		editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
		editText.setPadding(getResources().getDimensionPixelSize(R.dimen.dp15), 0, getResources().getDimensionPixelSize(R.dimen.dp10), 0);
	}

	public void setListeners() {
		controller.setLoginListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticsUtil.trackEvent(getApplicationContext(), EventIds.SET_PASSWORD_PAUSE, null, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatisticsUtil.trackPage(EventIds.SET_PASSWORD_PAGE);
		StatisticsUtil.trackEvent(getApplicationContext(), EventIds.SET_PASSWORD_RESUME, null, null);
	}

}
