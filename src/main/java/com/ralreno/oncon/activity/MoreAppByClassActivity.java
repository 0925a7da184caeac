/*
 * App-center page titled with the "name" extra, or with the generic more-apps string when that
 * extra is absent; its back button finishes it, and onCreate loads no other content.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** More apps of a developer or class (extras name, loadMode); shows its title. */
public class MoreAppByClassActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appcenter_simple_page);
        String name = getIntent().getStringExtra("name");
        ((TextView) findViewById(R.id.page_title)).setText(name == null ? getString(R.string.appcenter_more_apps) : name);
        findViewById(R.id.page_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
