/*
 * Settings host screen: onCreate only inflates appcenter_setting and wires the page back button to
 * finish. All other content comes from the inflated layout.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ralreno.oncon.R;

/** Settings screen (Me tab entry): hosts SettingTopView and SettingBottomView. */
public class SettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appcenter_setting);
        findViewById(R.id.page_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
