/*
 * Full-screen, title-less prompt shown when the session token is no longer valid. It displays the
 * message passed in the extras under AccountController.messageKey and keeps the layout's own text
 * when that message is empty. Its confirm button logs out through AppSessionManager, and the back
 * key is swallowed so the prompt cannot be dismissed.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import unnamed.StringUtil2;
import unnamed.AccountController;
import unnamed.AppSessionManager;

/**
 * 会话过期提示框，不能返回
 * 
 */
public class SessionTokenInvalidDialogActivity extends Activity {
    public TextView messageText, confirmButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_session_token_invalid_dialog);
        // Added to the app-wide activity manager here and removed in onDestroy.
        MyApplication.getInstance().activityManager.addActivity(this);
        messageText = (TextView) findViewById(R.id.message);
        confirmButton = (TextView) findViewById(R.id.confirm);
        
        Bundle bundle = this.getIntent().getExtras();
        String errorMessage = bundle.getString(AccountController.messageKey);
        if (!StringUtil2.isEmpty(errorMessage)) {
            messageText.setText(errorMessage);
        }
        
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppSessionManager.logoutCurrentActivity(R.string.wait, true);
            }
        });
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().activityManager.removeActivity(this);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is reported as handled, so it does nothing; every other key returns false without
        // calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }
}
