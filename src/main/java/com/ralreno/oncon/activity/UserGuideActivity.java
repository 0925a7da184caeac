/*
 * Guide page on the simple layout with one enter button. A tap marks the guide as shown through
 * AppGuideManager. If a nextActivity class name was passed, it then starts that class with all of
 * this intent's extras, nextActivity included. The guide finishes either way.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;

import unnamed.AppGuideManager;

/**
 * 用户引导页: 看完后记下本版本已看过, 打开 nextActivity (类名).
 */
public class UserGuideActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the base class already sees the value during its own
        // onCreate.
        isNeeded = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_page);
        ((TextView) findViewById(R.id.simple_title)).setText(R.string.user_guide);
        ((TextView) findViewById(R.id.simple_text)).setText(R.string.app_name);
        TextView enter = (TextView) findViewById(R.id.simple_button);
        enter.setText(R.string.enter);
        enter.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.simple_button) {
            AppGuideManager.getInstance().setGuideShown();
            String next = getIntent().getStringExtra("nextActivity");
            if (!TextUtils.isEmpty(next)) {
                try {
                    // Class.forName needs the fully qualified class name. An unknown name is only
                    // logged, and the guide still closes without opening anything.
                    Intent intent = new Intent(this, Class.forName(next));
                    if (getIntent().getExtras() != null) {
                        intent.putExtras(getIntent().getExtras());
                    }
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    Log.error(e);
                }
            }
            finish();
        }
    }
}
