package com.ralreno.oncon.app.im.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * The running intercom of a conversation, opened from the intercom notification with extras
 * number (thread id), name, type ("INTERCOM") and numType (P2P or GROUP).
 */
public class IMIntercomActivity extends Activity {

    public String number;
    public String name;
    public String numType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_intercom_activity);
        number = getIntent().getStringExtra("number");
        name = getIntent().getStringExtra("name");
        numType = getIntent().getStringExtra("numType");
        TextView title = (TextView) findViewById(R.id.im_intercom_title);
        title.setText(getString(R.string.im_intercom_title) + " - " + (TextUtils.isEmpty(name) ? number : name));
    }
}
