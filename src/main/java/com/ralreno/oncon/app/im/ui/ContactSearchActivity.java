/*
 * Searches the existing chat threads as the user types. Each text change clears the results and
 * rescans every thread in ImData's thread map, matching the lower-cased query against the thread's
 * display name or its id. results and the adapter are filled side by side, so a tapped row maps
 * straight to its ChatKind. open routes that ChatKind to the group, batch or one-to-one message
 * list, passing the thread id as "data".
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.ChatKind;
import unnamed.GroupEntity;
import unnamed.ImData;

/**
 * 搜索会话：按名称或号码匹配已有会话，点一项打开该聊天。
 */
public class ContactSearchActivity extends BaseActivity {

    public EditText input;
    public ListView listView;
    public ArrayAdapter<String> adapter;
    /**
     * Parallel to the adapter rows: search clears both and appends to both in step, so positions
     * line up.
     */
    public List<ChatKind> results = new ArrayList<ChatKind>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TitleView titleView = new TitleView(this);
        titleView.setTitle(getString(R.string.app_search_main_memo));
        root.addView(titleView);
        input = new EditText(this);
        input.setSingleLine(true);
        input.setHint(R.string.app_search_main_memo);
        root.addView(input);
        listView = new ListView(this);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, and each run rescans all threads.
                search(s.toString());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(results.get(position));
            }
        });
    }

    /**
     * Resolves the label that is both shown and matched. It uses the group's display name when the
     * thread is a known group, else the thread's own name, else the user manager's display name,
     * else the raw thread id. A one-to-one thread with no stored or contact name therefore shows
     * and matches as its id.
     */
    private String nameOf(ChatKind kind) {
        if (kind.getChatType() == ChatKind.ChatType.GROUP) {
            GroupEntity group = ImData.getInstance().getGroupInfo(kind.getThreadId());
            if (group != null) {
                return group.getDisplayName();
            }
        }
        String name = kind.getName();
        if (TextUtils.isEmpty(name)) {
            name = ImData.getInstance().getUserManager().getDisplayName(kind.getThreadId());
        }
        return TextUtils.isEmpty(name) ? kind.getThreadId() : name;
    }

    public void search(String text) {
        results.clear();
        adapter.clear();
        // Locale.US keeps lower-casing independent of the device language. A blank or all-space
        // query matches nothing and simply empties the list.
        String q = text.trim().toLowerCase(Locale.US);
        if (q.length() > 0) {
            for (ChatKind kind : ImData.getInstance().getThreadMap().values()) {
                String name = nameOf(kind);
                // The name match ignores case, but the thread id is compared as-is against the
                // lower-cased query. accepts is consulted only after a text match.
                if ((name.toLowerCase(Locale.US).contains(q) || kind.getThreadId().contains(q)) && accepts(kind)) {
                    results.add(kind);
                    adapter.add(name);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** Further filter of a subclass (MainSearchActivity's chips); here every match counts. */
    protected boolean accepts(ChatKind kind) {
        return true;
    }

    private void open(ChatKind kind) {
        // BATCH threads open the batch list, GROUP threads the group list, and every other type
        // the one-to-one list.
        Class<?> target = kind.getChatType() == ChatKind.ChatType.GROUP ? IMGroupMessageListActivity.class
                : kind.getChatType() == ChatKind.ChatType.BATCH ? IMBatchMessageListActivity.class
                : IMMessageListActivity.class;
        Intent intent = new Intent(this, target);
        intent.putExtra("data", kind.getThreadId());
        startActivity(intent);
        // The search screen closes once a chat has been opened.
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        }
    }
}
