/*
 * Bar view naming the current enterprise from the application settings, and the whole bar opens
 * ChooseOrganizationActivity when tapped. The name text is set only by refresh, so the host must
 * call refresh after creating the view and again for a changed choice to show.
 */
package com.ralreno.oncon.activity.appcenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.ChooseOrganizationActivity;
import com.ralreno.oncon.application.MyApplication;

import unnamed.ConfigConstants;

/** Organisation bar of the apps page: the current enterprise; a tap opens the chooser. */
public class OrgView extends FrameLayout {
    public TextView orgNameTxt;

    public OrgView(Context context) {
        this(context, null);
    }

    public OrgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.activity_app_centre_item_org, this, true);
        orgNameTxt = findViewById(R.id.appcentre_org_name);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), ChooseOrganizationActivity.class));
            }
        });
    }

    /** Shows the enterprise name, or the "no company" text for none or the default code 9999. */
    public void refresh() {
        // Null settings give a null name and code, which falls into the company_null branch.
        String name = MyApplication.getInstance().settings == null ? null : MyApplication.getInstance().settings.getEnterName();
        String code = MyApplication.getInstance().settings == null ? null : MyApplication.getInstance().settings.getEnterCode();
        // Example: code 9999 with a non-empty name still shows company_null unless
        // ConfigConstants.showAllOrgs is on. Any other code with a name shows the name.
        if (TextUtils.isEmpty(name) || ("9999".equals(code) && !ConfigConstants.showAllOrgs)) {
            orgNameTxt.setText(R.string.company_null);
        } else {
            orgNameTxt.setText(name);
        }
    }
}
