/*
 * Shows the apps of one category in a four-column grid. It picks the category whose id matches the
 * appCatId extra from the categories AppDataManager returns, uses its name as the title and its
 * apps as the grid items, and gives the same manager and the permissioned extra to the adapter. An
 * empty-state message shows when no app was found.
 */
package com.ralreno.oncon.activity.appcenter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.PersonAppCategoryData;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppCenterAdapter;
import unnamed.AppDataManager;

/** All apps of one category (extras appCatId, permissioned) in a 4-column grid. */
public class AppCenterAllActivity extends Activity {
    /**
     * Grid items, filled before the adapter is built; the adapter is given this same list.
     */
    public List<Object> items = new ArrayList<>();
    public AppCenterAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appcenter_simple_grid);
        findViewById(R.id.page_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = findViewById(R.id.page_title);
        title.setText(R.string.my_appcenter_all);
        String catId = getIntent().getStringExtra("appCatId");
        AppDataManager manager = new AppDataManager(this);
        // Every matching category adds its apps, so duplicate ids merge their lists. With no match
        // nothing is added; a null appCatId matches a category whose id is also null, since
        // TextUtils.equals treats two nulls as equal.
        for (PersonAppCategoryData c : manager.getCategories(AppDataManager.enterCode(), AppDataManager.empId(), 0)) {
            if (TextUtils.equals(c.categoryId, catId)) {
                // The title keeps the default all-apps text when the category has no name.
                if (!TextUtils.isEmpty(c.categoryName)) {
                    title.setText(c.categoryName);
                }
                items.addAll(c.list);
            }
        }
        RecyclerView rv = findViewById(R.id.page_grid);
        rv.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new AppCenterAdapter(this, items);
        adapter.presenter = manager;
        adapter.permissioned = getIntent().getBooleanExtra("permissioned", false);
        // Called only after the presenter and the permissioned flag are assigned.
        adapter.loadMemberInfo();
        rv.setAdapter(adapter);
        TextView empty = findViewById(R.id.page_message);
        empty.setText(R.string.app_detail_no_app);
        // The empty check runs after the loop, so an unmatched or empty category shows the no-app
        // message.
        empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
