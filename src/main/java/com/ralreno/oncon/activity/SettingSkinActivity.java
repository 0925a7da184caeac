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

import java.util.Arrays;

/**
 * Skin screen (settings): a pick stores the title colour ("#rrggbb", "" the default) that the
 * main-screen tabs read (BaseFragment.initSkinParser).
 */
public class SettingSkinActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appcenter_simple_list);
        ((TextView) findViewById(R.id.page_title)).setText(R.string.title_settingskin);
        findViewById(R.id.page_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.page_message).setVisibility(View.GONE);
        final String[] skins = getResources().getStringArray(R.array.skin_values);
        ListView list = findViewById(R.id.page_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.skin_names)));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setItemChecked(Math.max(0, Arrays.asList(skins).indexOf(MyApplication.getInstance().settings.getSkin())), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyApplication.getInstance().settings.setSkin(skins[position]);
                finish();
            }
        });
    }
}
