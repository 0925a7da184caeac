/*
 * Phone-number entry step shared by the registration flows. onCreate reads the flow type, a
 * third-party flag, and an optional prefilled country code and mobile from the intent. Subclasses
 * change the default flow and the title through defaultType and titleRes. Tapping next checks the
 * number and hands it to AccountController.sendCodeAndOpenVerify. The country picker replies
 * through onActivityResult, and one-key registration uses a lazily created LoginCmccController
 * that onDestroy releases.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.controller.LoginCmccController;

import unnamed.AccountController;

/**
 * 输入手机号并获取短信验证码 (注册、第三方账号绑定手机号); 验证码发出后进入验证码页.
 * 也可用运营商一键注册.
 */
public class RegisterActivity1 extends BaseActivity {
    public TextView countryCodeView;
    public TextView titleView;
    public EditText mobileEdit;
    /**
     * Holds an ordinal of AccountController.RegisterType taken from the intent. It defaults to
     * defaultType's ordinal and is range-checked in onClick before use.
     */
    public int actionType;
    public boolean isThirdParty;
    public LoginCmccController oneKeyController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the base class already sees the value while its own
        // onCreate runs.
        isNeeded = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register1);
        countryCodeView = (TextView) findViewById(R.id.coutryTV);
        titleView = (TextView) findViewById(R.id.register1_title);
        mobileEdit = (EditText) findViewById(R.id.register1_mobile);
        // The extra is keyed by AccountController.fromKey; when it is missing, the ordinal of
        // defaultType() is used.
        actionType = getIntent().getIntExtra(AccountController.fromKey, defaultType().ordinal());
        isThirdParty = getIntent().getBooleanExtra("third_party", false);
        titleView.setText(titleRes());
        String cc = getIntent().getStringExtra("coutryCode");
        if (!TextUtils.isEmpty(cc)) {
            countryCodeView.setText(cc);
        }
        String mobile = getIntent().getStringExtra("mobile");
        if (!TextUtils.isEmpty(mobile)) {
            mobileEdit.setText(mobile);
        }
    }

    /**
     * Overridable hook. It supplies the type used when the extra is missing and also when the
     * stored ordinal is out of range.
     */
    public AccountController.RegisterType defaultType() {
        return AccountController.RegisterType.Register;
    }

    /**
     * Overridable title resource, applied once in onCreate.
     */
    public int titleRes() {
        return R.string.register;
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; the ids below are then handled here as well.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.coutryTV) {
            // Request code 3018 must match the check in onActivityResult, or the picked code is
            // ignored.
            startActivityForResult(new Intent(this, CountryCodeActivity.class), 3018);
        } else if (id == R.id.onekey_reg) {
            if (oneKeyController == null) {
                oneKeyController = new LoginCmccController(this);
            }
            // The controller is created on the first one-key tap and reused afterwards.
            oneKeyController.registerAuth();
        } else if (id == R.id.next) {
            String mobile = mobileEdit.getText().toString().trim();
            if (TextUtils.isEmpty(mobile)) {
                toastToMessage(getString(R.string.please_enter) + getString(R.string.username_or_mobile));
                return;
            }
            AccountController.RegisterType[] types = AccountController.RegisterType.values();
            // Guards the array index: an ordinal of -1, or one equal to types.length, falls back
            // to defaultType() instead of throwing.
            AccountController.RegisterType type = actionType >= 0 && actionType < types.length ? types[actionType] : defaultType();
            // The country code is sent as the text currently shown, whether it came from the
            // layout, the intent or the picker.
            AccountController.sendCodeAndOpenVerify(this, countryCodeView.getText().toString(), mobile, type, isThirdParty);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (oneKeyController != null) {
            oneKeyController.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, missing data or an empty code leaves the shown country code
        // unchanged.
        if (requestCode == 3018 && resultCode == Activity.RESULT_OK && data != null) {
            String code = data.getStringExtra("key_country_code");
            if (!TextUtils.isEmpty(code)) {
                countryCodeView.setText(code);
            }
        }
    }
}
