/*
 * Bar view that inflates its manage layout into itself. A tap on the manage button opens
 * WebViewActivity on the URL that a newly built AppDataManager returns at that moment.
 */
package com.ralreno.oncon.activity.appcenter;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;

import unnamed.AppDataManager;

/** Manage bar of the apps page, shown to app managers: opens the app-store manage page. */
public class MngView extends FrameLayout {
    public View manageBtn;

    public MngView(Context context) {
        this(context, null);
    }

    public MngView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.activity_app_centre_item_mng, this, true);
        manageBtn = findViewById(R.id.app_manage);
        manageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                // A new manager is built on each tap, so the URL is fetched on every click and not
                // kept in the view.
                intent.putExtra("url", new AppDataManager(getContext()).getUrl());
                getContext().startActivity(intent);
            }
        });
    }
}
