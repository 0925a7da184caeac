/*
 * Lets the user set a new password: the account mobile arrives in the "needChangemobile" extra and
 * is shown in usernameView, and two PasswordView fields take the password and its confirmation.
 * The title's right button submits. Input is checked locally, then UpdatePwdTask calls
 * AccountApi.updatePassword on a background thread. On success a dialog that cannot be cancelled
 * leads to the login screen. Both local and returned errors go to memoView in red, and any edit in
 * either field clears it.
 */
package com.ralreno.oncon.app.account;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.TitleView;

import unnamed.AccountApi;
import unnamed.AccountController;
import unnamed.ApiResult;
import unnamed.AppUtils;
import unnamed.BaseController;
import unnamed.StringUtil2;
import unnamed.AlertDialogHelper;

/**
 * 找回密码-填写新密码界面
 *
 */
public class FindPwdNewPwdActivity extends BaseActivity {

	public TitleView titleView;
	public TextView usernameView;

	public TextView memoView;// 提示文本

	public PasswordView newPwdView;
	public PasswordView confirmPwdView;

	public BaseController accountPresenter;

	/**
	 * 验证码
	 */
	public String verifyCode;

	/** 用户 */
	public String mobile;

	@Override
	public void onCreate(Bundle bundle) {
		// Order matters: initContentView must inflate the layout before initViews looks up views,
		// and setValues writes to usernameView so it must follow initViews.
		super.onCreate(bundle);
		initController();
		initContentView();
		initViews();
		setValues();
		setListeners();
	}

	public void initContentView() {
		setContentView(R.layout.app_account_findpwdnewpwd);
	}

	public void initController() {
		accountPresenter = new AccountController(FindPwdNewPwdActivity.this);
	}

	public void initViews() {
		titleView = findViewById(R.id.title);
		titleView.setTitle(getString(R.string.newpwd));
		titleView.setRightValue(getString(R.string.confirm));
		usernameView = findViewById(R.id.username_value);
		memoView = findViewById(R.id.memo);
		newPwdView = findViewById(R.id.newpwd);
		confirmPwdView = findViewById(R.id.confirmpwd);

		newPwdView.setHint(R.string.newpwd);
		confirmPwdView.setHint(R.string.confirmpwd);

		// One watcher is shared by both fields, so typing in either clears the error memo; it also
		// fires on text set from code.
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				memoView.setText("");
			}
		};
		newPwdView.addTextWatcher(watcher);
		confirmPwdView.addTextWatcher(watcher);
	}

	public void setValues() {
		verifyCode = getIntent().getStringExtra("verifyCode");
		// If the extra is absent, mobile is null, usernameView shows empty text and null becomes
		// the first update argument.
		mobile = getIntent().getStringExtra("needChangemobile");

		usernameView.setText(mobile);
	}

	public void setListeners() {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.common_title_TV_left:// 点击了返回按钮
				this.finish();
				break;
			case R.id.common_title_TV_right:
				// A click flagged by AppUtils.isFastClick is ignored entirely, so neither
				// validation nor the task runs for it.
				if (AppUtils.isFastClick()) {
					return;
				}
				String password = newPwdView.getPassword();
				String confirmPassword = confirmPwdView.getPassword();
				// getPassword trims, so a field holding only spaces reaches this check as an empty
				// string.
				if (StringUtil2.getLength(password) <= 0) {
					showMemo(getString(R.string.please_enter) + getString(R.string.newpwd));
				} else if (!password.equals(confirmPassword)) {
					showMemo(getString(R.string.newpwd_confirmpwd_noequal));
				} else {
					// The three arguments arrive in doInBackground as params[0] mobile, params[1]
					// password and params[2] an empty string.
					new UpdatePwdTask().execute(mobile, password, "");
				}
				break;

			default:
				break;
		}
	}

	/**
	 * 更新密码任务
	 */
	public class UpdatePwdTask extends AsyncTask<String, Integer, ApiResult> {

		@Override
		public void onPreExecute() {
			// Cancelling the dialog cancels this task with interruption, and AsyncTask then skips
			// onPostExecute; the listener is attached only if progressDialog already exists at
			// this point.
			if (progressDialog != null) {
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						UpdatePwdTask.this.cancel(true);
					}
				});
			}
			showProgressDialog(R.string.wait, true);
		}

		@Override
		public ApiResult doInBackground(String... params) {
			// Starting from a fresh ApiResult means any Throwable, not only API errors, still
			// returns a non-null result, marked with error code "1".
			ApiResult results = new ApiResult();
			try {
				AccountApi accountApi = new AccountApi(FindPwdNewPwdActivity.this);
				results = accountApi.updatePassword(params[0], params[1], params[2]);
			} catch (Throwable tx) {
				results.setErrorCode("1");
				Log.error(tx);
			}
			return results;
		}

		@Override
		public void onPostExecute(ApiResult result) {
			hideProgressDialog();
			if (result.isSuccess()) {
				// setCancelable(false) leaves the login button as the only way to close this
				// dialog.
				new AlertDialogHelper.DialogBuilder(FindPwdNewPwdActivity.this).setMessage(R.string.account_updpwd_success).
						setCancelable(false).setPositiveButton(R.string.account_login_imme, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						AccountController.startLoginActivity((Context) FindPwdNewPwdActivity.this, (Bundle) null);
					}
				}).show();
			} else { // 失败
				// The result's message goes through the same red memo path as local validation
				// errors.
				showErrorMemo(FindPwdNewPwdActivity.this, result.getMessage());
			}
		}
	}

	/**
	 * Static entry point that forwards to the private showMemo on the given activity.
	 */
	static public void showErrorMemo(FindPwdNewPwdActivity act, String msg) {
		act.showMemo(msg);
	}

	private void showMemo(String msg) {
		memoView.setText(msg);
		memoView.setTextColor(getResources().getColor(R.color.yx_theme_red));
	}
}
