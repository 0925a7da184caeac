package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.Arrays;

import unnamed.StringUtil2;
import unnamed.UserSession;

/**
 * Message storage screen (settings, the cleanup dialog): a pick stores the clear-cache type that
 * the weekly cleanup of the conversation list applies ("1" 30 days, "3" 90 days, "" none).
 */
public class RetainMsgActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appcenter_simple_list);
        ((TextView) findViewById(R.id.page_title)).setText(R.string.title_retainmsg);
        findViewById(R.id.page_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.page_message).setVisibility(View.GONE);
        final String[] types = getResources().getStringArray(R.array.retain_msg_values);
        ListView list = findViewById(R.id.page_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.retain_msg_names)));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setItemChecked(Math.max(0, Arrays.asList(types).indexOf(StringUtil2.nullToEmpty(UserSession.getInstance().getClearCacheType()))), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserSession.getInstance().setClearCacheType(types[position]);
                finish();
            }
        });
    }
}
