/*
 * Lists the current user's collected messages. onCreate reads every entry from a CollectionStore
 * keyed by the session user id and turns each into a two-key row map. It binds the rows to a
 * two-line SimpleAdapter. Rows keep the order that getAll returns, and the empty hint is shown
 * only when no rows were built.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.MyCollData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CollectionStore;
import unnamed.DateUtil;
import unnamed.UserSession;

/** My favourites (Me tab entry): the messages collected in chat (CollectionStore), newest first. */
public class MyCollectionsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appcenter_simple_list);
        ((TextView) findViewById(R.id.page_title)).setText(R.string.my_coll);
        findViewById(R.id.page_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        List<Map<String, String>> rows = new ArrayList<>();
        for (MyCollData d : new CollectionStore(UserSession.getInstance().getUserId()).getAll()) {
            Map<String, String> row = new HashMap<>();
            // The keys "text" and "info" must match the from-array given to the SimpleAdapter
            // below, which maps them to text1 and text2.
            row.put("text", d.textDetail);
            // receiveTime is a string holding a long and is parsed here; a non-numeric value
            // throws NumberFormatException out of onCreate. The second line reads sender, two
            // spaces, then the formatted time.
            row.put("info", d.from + "  " + DateUtil.formatTime(Long.parseLong(d.receiveTime)));
            rows.add(row);
        }
        TextView empty = findViewById(R.id.page_message);
        empty.setText(R.string.my_coll_empty);
        // page_message doubles as the empty-state hint, so it is hidden as soon as at least one
        // row exists.
        empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        ((ListView) findViewById(R.id.page_list)).setAdapter(new SimpleAdapter(this, rows,
                android.R.layout.simple_list_item_2, new String[] {"text", "info"},
                new int[] {android.R.id.text1, android.R.id.text2}));
    }
}
