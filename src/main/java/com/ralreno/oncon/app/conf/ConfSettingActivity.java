/*
 * Settings screen with one check box that mirrors the conference manager's mic-on flag. The box is
 * loaded when the screen opens, and every toggle is written straight back, with no separate save
 * step.
 */
package com.ralreno.oncon.app.conf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ralreno.oncon.R;

import unnamed.ConfManager;

/** Conference settings (action R.string.action_conf_setting): whether the mic is on when joining. */
public class ConfSettingActivity extends Activity {
    public CheckBox micOnBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conf_setting_activity);
        micOnBox = (CheckBox) findViewById(R.id.conf_mic_on);
        // The stored state is applied before the listener is attached, so loading the value does
        // not write it back through setMicOn.
        micOnBox.setChecked(ConfManager.getInstance().isMicOn());
        micOnBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ConfManager.getInstance().setMicOn(isChecked);
            }
        });
    }
}
