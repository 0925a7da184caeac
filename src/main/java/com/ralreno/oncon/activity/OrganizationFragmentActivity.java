/*
 * Builds its whole layout in code: a vertical LinearLayout holding a TitleView and one button,
 * with the activity itself as the button's click listener. Tapping the button opens
 * DepartmentActivity, passing the enterprise code and name read from the application preferences.
 * A click from the title bar's left id finishes the screen.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.TitleView;

/**
 * 组织架构入口：标题和进入本企业部门树（DepartmentActivity）的按钮
 */
public class OrganizationFragmentActivity extends FragmentBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TitleView titleView = new TitleView(this);
        titleView.setTitle(getString(R.string.organization));
        root.addView(titleView);
        Button open = new Button(this);
        open.setText(R.string.organization);
        // The button reuses the title bar's right2 id only so that onClick can recognise it;
        // nothing looks this view up by id.
        open.setId(R.id.common_title_TV_right2);
        open.setOnClickListener(this);
        root.addView(open);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        } else if (v.getId() == R.id.common_title_TV_right2) {
            startActivity(new Intent(this, DepartmentActivity.class)
                    .putExtra("org_enter_code", MyApplication.getInstance().preferences.getEnterCode())
                    .putExtra("org_enter_name", MyApplication.getInstance().preferences.getEnterName()));
        }
    }
}
