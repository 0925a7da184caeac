package com.ralreno.oncon.app.im.ui;

import com.ralreno.oncon.R;

/**
 * 系统消息会话：只读，不显示输入框
 */
public class IMSysMessageListActivity extends IMMessageListActivity {

    @Override
    public boolean canSend() {
        return false;
    }

    @Override
    public String getChatTitle() {
        return getString(R.string.app_im_sys_message);
    }
}
