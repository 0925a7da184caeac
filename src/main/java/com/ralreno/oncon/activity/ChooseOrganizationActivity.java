/*
 * Lists the companies stored in the current user's database (from AppPrefs.getCompanies) and lets
 * the user pick one. The pick writes its name and code to the app settings and closes the screen.
 * The companies field and the names adapter are filled in the same order, so a row position
 * indexes both. An empty list shows the company_null message instead.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.CompanyData;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppPrefs;
import unnamed.UserSession;

/**
 * Choose the current enterprise among the account's companies (companylist table). Picking one
 * stores its code and name (setEnterCode announces the change) and closes the screen.
 */
public class ChooseOrganizationActivity extends Activity {
    /**
     * Holds the CompanyData behind each list row, in row order.
     */
    public List<CompanyData> companies = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appcenter_simple_list);
        ((TextView) findViewById(R.id.page_title)).setText(R.string.appcenter_choose_org);
        findViewById(R.id.page_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        companies.addAll(new AppPrefs(UserSession.getInstance().getDatabase()).getCompanies());
        List<String> names = new ArrayList<>();
        for (CompanyData c : companies) {
            // Falls back to the code when the name is null; an empty name is shown as blank.
            names.add(c.enter_name == null ? c.enter_code : c.enter_name);
        }
        TextView empty = findViewById(R.id.page_message);
        empty.setText(R.string.company_null);
        // The message is visible only when there are no companies.
        empty.setVisibility(companies.isEmpty() ? View.VISIBLE : View.GONE);
        ListView list = findViewById(R.id.page_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CompanyData c = companies.get(position);
                MyApplication.getInstance().settings.setEnterName(c.enter_name);
                // The name is set before the code so it is already in place when the code changes.
                MyApplication.getInstance().settings.setEnterCode(c.enter_code);
                finish();
            }
        });
    }
}
