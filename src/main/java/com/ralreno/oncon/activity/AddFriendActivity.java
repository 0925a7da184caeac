/*
 * Shows the name and mobile passed in the extras qrcode_name and qrcode_mobile, and when
 * simple_button is clicked posts an add_friend request on a background thread. onCreate must fill
 * mobile and name before onClick reads them. The request also carries the session's own mobile and
 * session id. The progress dialog and toasts go through BaseActivity helpers that post to the UI
 * thread, so the worker thread calls them directly.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;

import unnamed.ApiRequest;
import unnamed.ApiResult;
import unnamed.UserSession;

/**
 * 添加好友 (扫名片二维码后): 显示对方名字和手机号, 确认后发好友请求 (add_friend).
 */
public class AddFriendActivity extends BaseActivity {
    /**
     * Target mobile read from the intent; when it is empty, onClick sends nothing.
     */
    public String mobile;
    public String name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_page);
        mobile = getIntent().getStringExtra("qrcode_mobile");
        name = getIntent().getStringExtra("qrcode_name");
        ((TextView) findViewById(R.id.simple_title)).setText(R.string.add_friend);
        ((TextView) findViewById(R.id.simple_text)).setText((TextUtils.isEmpty(name) ? "" : name + "\n") + (mobile == null ? "" : mobile));
        TextView add = (TextView) findViewById(R.id.simple_button);
        add.setText(R.string.add_friend);
        add.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Other views are ignored, and no request goes out without a target mobile.
        if (v.getId() != R.id.simple_button || TextUtils.isEmpty(mobile)) {
            return;
        }
        showProgressDialog(R.string.wait, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A blocking network call, which is why it runs on its own thread rather than the
                // UI thread.
                ApiResult r = new ApiRequest(AddFriendActivity.this).post("add_friend",
                        ApiRequest.params("mobile", UserSession.getInstance().getMobile(), "friend_mobile", mobile,
                                "friend_name", name, "sessionid", UserSession.getInstance().getSessionId()));
                // The dialog is hidden before the result is checked, so it closes on both success
                // and failure.
                hideProgressDialog();
                if (r.isSuccess()) {
                    toastToMessage(R.string.success);
                    finish();
                } else {
                    // Falls back to the generic fail text when the server sends no message.
                    toastToMessage(TextUtils.isEmpty(r.getMessage()) ? getString(R.string.fail) : r.getMessage());
                }
            }
        }).start();
    }
}
