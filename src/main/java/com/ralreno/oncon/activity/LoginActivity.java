/*
 * Login screen built on BaseLoginActivity: onCreate inflates the login layout, then runs the base
 * class's setup steps in a fixed order. onClick handles only the one-key button and passes every
 * other click to the base class. onDestroy releases the one-key controller if one was created.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.controller.LoginCmccController;

/**
 * 登录页 (R.string.login_class): 手机号/工号 + 密码, 运营商一键登录, 第三方登录, 体验账号,
 * 注册与找回密码入口.
 */
public class LoginActivity extends BaseLoginActivity {
    public LoginCmccController oneKeyController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // isNeeded is set before super.onCreate, so the value is already in place while the base
        // class's onCreate runs.
        isNeeded = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        initController();
        initViews();
        setListeners();
        setValues();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.onekey_login) {
            // The controller is created only on the first one-key tap, and later taps reuse it, so
            // onDestroy must null-check it.
            if (oneKeyController == null) {
                oneKeyController = new LoginCmccController(this);
            }
            oneKeyController.loginAuth();
            return;
        }
        super.onClick(v);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (oneKeyController != null) {
            oneKeyController.onDestroy();
        }
    }
}
