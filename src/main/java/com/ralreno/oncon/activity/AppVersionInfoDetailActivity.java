/*
 * Shows the version notes of one app, found by extra app_id in the current user's LocalAppStore,
 * filling version, update time and description into the appcenter_version_info format string. The
 * title comes from extra titlename, or a default string when it is empty.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.PersonAppData;

import unnamed.LocalAppStore;
import unnamed.UserSession;

/** Version notes of a store app (extras titlename, app_id): version, date and description. */
public class AppVersionInfoDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appcenter_simple_page);
        String title = getIntent().getStringExtra("titlename");
        ((TextView) findViewById(R.id.page_title)).setText(TextUtils.isEmpty(title) ? getString(R.string.appcenter_version_notes) : title);
        findViewById(R.id.page_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The store is opened for the session's user id, so only that user's apps can be found.
        PersonAppData app = new LocalAppStore(UserSession.getInstance().getUserId()).findApp(getIntent().getStringExtra("app_id"));
        TextView message = findViewById(R.id.page_message);
        // When no app matches the id, a no-app message replaces the notes.
        if (app == null) {
            message.setText(R.string.app_detail_no_app);
        } else {
            message.setText(getString(R.string.appcenter_version_info, nz(app.app_version), nz(app.update_time), nz(app.app_desc)));
        }
    }

    /**
     * Turns null into "" so the format string shows a blank instead of "null".
     */
    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
