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

import unnamed.AppSessionManager;

/**
 * Language screen (settings): the system default and the languages the app has. A pick applies
 * and stores it (changeLanguage), then resyncs and announces it (onLanguageChanged).
 */
public class LanguageChangeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appcenter_simple_list);
        ((TextView) findViewById(R.id.page_title)).setText(R.string.title_languagechange);
        findViewById(R.id.page_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.page_message).setVisibility(View.GONE);
        final String[] tags = getResources().getStringArray(R.array.language_values);
        ListView list = findViewById(R.id.page_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.language_names)));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setItemChecked(Math.max(0, Arrays.asList(tags).indexOf(MyApplication.getInstance().settings.getSystemLanguage())), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppSessionManager.changeLanguage(LanguageChangeActivity.this, tags[position], false);
                AppSessionManager.onLanguageChanged();
                finish();
            }
        });
    }
}
