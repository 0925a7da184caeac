/*
 * Template for single-choice settings screens. Subclasses supply the title, two parallel string
 * arrays (display names and stored values), the current value and what to do with a pick. onCreate
 * lists the names, checks the row whose value equals current(), and on a tap passes the value at
 * the same position to pick() and then finishes.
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

import java.util.Arrays;

/**
 * A settings screen that picks one value: rows named by one string array, valued by another, the
 * current value checked; a pick hands its value to pick() and closes the screen.
 */
public abstract class ChoiceListActivity extends Activity {

    public abstract int titleId();

    /**
     * The names array must match the values array in length and order, because a tapped row's
     * position indexes values directly.
     */
    public abstract int namesId();

    public abstract int valuesId();

    /**
     * Compared with the values array entries to choose the checked row.
     */
    public abstract String current();

    public abstract void pick(String value);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appcenter_simple_list);
        ((TextView) findViewById(R.id.page_title)).setText(titleId());
        findViewById(R.id.page_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.page_message).setVisibility(View.GONE);
        final String[] values = getResources().getStringArray(valuesId());
        ListView list = findViewById(R.id.page_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(namesId())));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // indexOf gives -1 when current() is not found, and the clamp turns that into row 0; with
        // values ["a","b"] and current "c", the first row is checked.
        list.setItemChecked(Math.max(0, Arrays.asList(values).indexOf(current())), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // pick runs before finish, so the subclass still acts on a live screen.
                pick(values[position]);
                finish();
            }
        });
    }
}
