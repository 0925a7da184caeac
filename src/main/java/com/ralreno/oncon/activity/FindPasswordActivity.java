/*
 * Runs the RegisterActivity1 flow in Forget_Password mode with the find-password title.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.View;

import com.ralreno.oncon.R;

import unnamed.AccountController;

/**
 * 找回密码: 输入手机号, 发验证码, 验证后设置新密码. 与注册共用页面, 不显示一键注册.
 */
public class FindPasswordActivity extends RegisterActivity1 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come after super.onCreate, because only then does the base screen's layout
        // containing onekey_reg exist.
        findViewById(R.id.onekey_reg).setVisibility(View.GONE);
    }

    @Override
    public AccountController.RegisterType defaultType() {
        return AccountController.RegisterType.Forget_Password;
    }

    @Override
    public int titleRes() {
        return R.string.find_password;
    }
}
