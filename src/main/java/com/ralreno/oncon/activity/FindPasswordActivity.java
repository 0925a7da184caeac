package com.ralreno.oncon.activity;

import com.ralreno.oncon.R;

import unnamed.AccountController;

/**
 * 找回密码: 输入手机号, 发验证码, 验证后设置新密码.
 */
public class FindPasswordActivity extends RegisterActivity1 {

    @Override
    public AccountController.RegisterType defaultType() {
        return AccountController.RegisterType.Forget_Password;
    }

    @Override
    public int titleRes() {
        return R.string.find_password;
    }
}
