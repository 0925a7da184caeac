/*
 * Contact-center screen that also serves as a redirect. With launch extra 2 it forwards to
 * group-type selection and closes without building any view. Otherwise it shows only a title bar.
 */
package com.ralreno.oncon.app.im.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.TitleView;

import unnamed.GroupManagePresenter;

/**
 * 联系人中心。extra "launch" 为 2 时是“发起群聊”：直接进入建群流程并关闭本界面。
 */
public class ContactMsgCenterActivity2 extends BaseActivity {

    public static final int LAUNCH_CREATE_GROUP = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0, so only an explicit 2 takes the group path. The return after
        // finish skips the layout setup.
        if (getIntent().getIntExtra("launch", 0) == LAUNCH_CREATE_GROUP) {
            startActivity(GroupManagePresenter.buildSelectGroupTypeIntent(this));
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TitleView titleView = new TitleView(this);
        titleView.setTitle(getString(R.string.contact_msg_center));
        root.addView(titleView);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The left title button closes the screen. Every other click goes only to the base
        // handler.
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        }
    }
}
