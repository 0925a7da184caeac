/*
 * Static notice page telling an enterprise admin that the enterprise is not opened yet. It sets
 * the title and message of the simple page layout and closes on the back button; it offers no
 * other action.
 */
package com.ralreno.oncon.activity.enterprise;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** Shown to an enterprise admin whose enterprise passed audit but is not opened yet. */
public class EnterpriseBusiOpenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appcenter_simple_page);
        ((TextView) findViewById(R.id.page_title)).setText(R.string.appcenter_enterprise_open);
        ((TextView) findViewById(R.id.page_message)).setText(R.string.appcenter_enterprise_open_msg);
        findViewById(R.id.page_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
