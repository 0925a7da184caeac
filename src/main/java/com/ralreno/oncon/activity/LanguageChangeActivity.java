package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * Language screen (opened from settings / profile / contact card).
 */
public class LanguageChangeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_simple);
        ((TextView) findViewById(R.id.simple_title)).setText(R.string.title_languagechange);
    }
}
