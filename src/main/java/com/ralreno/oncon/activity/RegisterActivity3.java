/*
 * Password step of registration. onCreate inflates register3 and runs the base class's setup
 * hooks, and the next button calls submit. submit checks that the password is non-empty and
 * matches the confirmation, then calls the account API on a worker thread. On success it stores
 * the password in the session and calls submitPasswordReset on the UI thread. On failure it hides
 * the progress dialog and shows the server's message or a generic failure.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralreno.oncon.R;

import unnamed.AccountApi;
import unnamed.AccountController;
import unnamed.ApiResult;
import unnamed.UserSession;

/**
 * 注册第三步: 设置密码 (新用户还可填昵称、头像), 提交后登录进入主界面.
 */
public class RegisterActivity3 extends BaseRegisterActivity3 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isNeeded = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register3);
        initController();
        initViews();
        setValues();
        setListeners();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.next) {
            submit();
        }
    }

    private void submit() {
        final String pwd = newPwdView.getPassword();
        String confirm = confirmPwdView.getPassword();
        if (TextUtils.isEmpty(pwd)) {
            toastToMessage(getString(R.string.please_enter) + getString(R.string.password));
            return;
        }
        if (!pwd.equals(confirm)) {
            toastToMessage(R.string.newpwd_confirmpwd_noequal);
            return;
        }
        // nicknameEdit can be null for flows whose layout has no nickname field; an empty nickname
        // is then sent.
        final String nickname = nicknameEdit != null ? nicknameEdit.getText().toString().trim() : "";
        // 绑定第三方账号或一键注册时账号已建好并已登录: 改密码
        final boolean register = (actionType == AccountController.RegisterType.Register.ordinal()
                || actionType == AccountController.RegisterType.OneKey_Reg.ordinal())
                && TextUtils.isEmpty(UserSession.getInstance().getSessionId());
        // The dialog is not cancellable, so it stays up until submitPasswordReset runs or the
        // failure branch hides it.
        showProgressDialog(R.string.wait, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AccountApi api = new AccountApi(RegisterActivity3.this);
                // registerPassword is used only for Register or OneKey_Reg with no session id yet.
                // Every other case, including those two flows once a session exists, updates the
                // password with an empty third argument.
                ApiResult result = register ? api.registerPassword(mobile, pwd, nickname) : api.updatePassword(mobile, pwd, "");
                if (result.isSuccess()) {
                    // The password is stored in the session only after the server accepts it.
                    UserSession.getInstance().setPassword(pwd);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            submitPasswordReset();
                        }
                    });
                } else {
                    hideProgressDialog();
                    // The server's message is preferred; an empty message falls back to the
                    // generic fail string.
                    toastToMessage(TextUtils.isEmpty(result.getMessage()) ? getString(R.string.fail) : result.getMessage());
                }
            }
        }).start();
    }
}
