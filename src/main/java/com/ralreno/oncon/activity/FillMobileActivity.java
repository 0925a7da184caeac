/*
 * Reuses the RegisterActivity1 registration screen with the ThirdParty register type and the
 * fill-mobile title, for accounts that must add a mobile number. After the base onCreate runs,
 * extras workName and password are written into UserSession.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.ralreno.oncon.R;

import unnamed.AccountController;
import unnamed.UserSession;

/**
 * 账号没有手机号 (登录返回 11) 时补填手机号: 账号与密码记入会话, 验证手机号后绑定并登录.
 */
public class FillMobileActivity extends RegisterActivity1 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isThirdParty = true;
        String workName = getIntent().getStringExtra("workName");
        String password = getIntent().getStringExtra("password");
        // Account and password go into the session only when an account name is given; the
        // password may be null.
        if (!TextUtils.isEmpty(workName)) {
            UserSession session = UserSession.getInstance();
            session.setAccount(workName);
            session.setPassword(password);
        }
    }

    @Override
    public AccountController.RegisterType defaultType() {
        return AccountController.RegisterType.ThirdParty;
    }

    @Override
    public int titleRes() {
        return R.string.fill_mobile;
    }
}
