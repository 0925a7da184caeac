/*
 * Builds the account and security screen on the shared simple page layout. The back control
 * finishes the screen, the message shows the unregister memo, and an unregister button is added
 * into the content frame at runtime. Clicking the button hands the session's country code, passed
 * through toPlusCode, and the session's mobile number to AccountController with the Unregister
 * type, which sends the code and opens the verification page.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

import unnamed.AccountController;
import unnamed.UserSession;

/**
 * Account and security screen (settings): deleting the account sends a code to the user's mobile
 * and opens the code page (RegisterActivity2) in its Unregister mode, which unregisters on confirm.
 */
public class AccountAndSafeActivity extends Activity {
    public Button unregisterButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appcenter_simple_page);
        ((TextView) findViewById(R.id.page_title)).setText(R.string.title_accountandsafe);
        findViewById(R.id.page_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.page_message)).setText(R.string.account_unregister_memo);
        // Created in code and added with the frame's default params, so it sits at the frame's
        // top-start corner at its natural size.
        unregisterButton = new Button(this);
        unregisterButton.setText(R.string.account_unregister);
        unregisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The country code and mobile number are read when the button is clicked, so they
                // are the session's values at that moment.
                AccountController.sendCodeAndOpenVerify(AccountAndSafeActivity.this,
                        AccountController.toPlusCode(UserSession.getInstance().getCountryCode()),
                        UserSession.getInstance().getMobile(), AccountController.RegisterType.Unregister, false);
            }
        });
        ((FrameLayout) findViewById(R.id.page_content)).addView(unregisterButton);
    }
}
