/*
 * Hosts the app detail fragment for the PersonAppData passed in the data extra. It sets the page
 * title to the app name, blank when the app or its name is missing, and passes the same object to
 * the fragment as its data argument.
 */
package com.ralreno.oncon.activity.appcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.data.PersonAppData;

import unnamed.AppDetailFragment;

/**
 * Host of AppDetailFragment for one store app (extra "data", a PersonAppData), opened for an app
 * that is not bought or not installed yet.
 */
public class AppDetailActivity extends FragmentBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appcenter_app_detail_host);
        PersonAppData app = (PersonAppData) getIntent().getSerializableExtra("data");
        ((TextView) findViewById(R.id.page_title)).setText(app == null || app.app_name == null ? "" : app.app_name);
        findViewById(R.id.page_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Adds the fragment only on first creation, because after a restore the fragment manager
        // re-adds the fragment it saved and a second add would stack another copy. With no app in
        // the extra, only the title bar shows.
        if (savedInstanceState == null && app != null) {
            AppDetailFragment fragment = new AppDetailFragment();
            Bundle args = new Bundle();
            args.putSerializable("data", app);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.page_content, fragment).commit();
        }
    }
}
