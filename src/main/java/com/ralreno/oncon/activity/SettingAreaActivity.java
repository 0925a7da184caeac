/*
 * Area picker that reuses the member list layout. onCreate loads parallel name and code string
 * arrays from resources and lists the names. A tap returns the name and code at the same position,
 * then closes.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * 选择地区，以结果码 SelfInfoActivity.RESULT_AREA 返回 "areaInfo"（名称）和 "areaCode"（代码）。
 */
public class SettingAreaActivity extends Activity implements AdapterView.OnItemClickListener {
    public String[] names;
    /**
     * Paired with names by index, so it needs at least as many entries, or onItemClick throws for
     * the extra rows.
     */
    public String[] codes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_list);
        ((TextView) findViewById(R.id.simple_title)).setText(R.string.title_setting_area);
        names = getResources().getStringArray(R.array.setting_area_names);
        codes = getResources().getStringArray(R.array.setting_area_codes);
        ListView listView = findViewById(R.id.member_listview);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        data.putExtra("areaInfo", names[position]);
        data.putExtra("areaCode", codes[position]);
        // The result code is RESULT_AREA, not RESULT_OK, so callers must check for it; pressing
        // back returns no data.
        setResult(SelfInfoActivity.RESULT_AREA, data);
        finish();
    }
}
