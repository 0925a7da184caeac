/*
 * Lists the entries of the country_codes string array. Each entry is pipe-separated, and its first
 * two parts are shown side by side. The tapped entry's second part is returned as result extra
 * key_country_code with RESULT_OK. The list view is built in code and set as the whole content.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralreno.oncon.R;

/**
 * 选择国家码, 结果以 key_country_code (如 "+86") 返回.
 */
public class CountryCodeActivity extends BaseActivity {
    /**
     * Raw entries, kept so a tap can look up the code by position.
     */
    public String[] entries;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The gesture lock is not checked on this screen.
        isNeeded = false;
        super.onCreate(savedInstanceState);
        setTitle(R.string.country_code);
        entries = getResources().getStringArray(R.array.country_codes);
        String[] labels = new String[entries.length];
        for (int i = 0; i < entries.length; i++) {
            // The pipe is escaped because split takes a regex; each entry must have at least two
            // parts, and for example "X|+86" gives the label "X  +86".
            String[] parts = entries[i].split("\\|");
            labels[i] = parts[0] + "  " + parts[1];
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.editable_spinner_listitem, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // Splits the tapped entry again and returns only the code part, such as "+86".
                data.putExtra("key_country_code", entries[position].split("\\|")[1]);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        setContentView(listView);
    }
}
