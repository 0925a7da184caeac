/*
 * Binds the work-number login layout and then runs the inherited setup steps, which need the
 * content view to exist first.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;

import com.ralreno.oncon.R;

/**
 * 工号登录页 (R.string.workno_login_class).
 */
public class WorkNoLoginActivity extends BaseWorkNoLoginActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag already holds while the base onCreate runs.
        isNeeded = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workno_login);
        setValue();
        initView();
        setListener();
    }
}
