/*
 * Lists group types by name. It shows whatever the presenter already holds right away, then syncs
 * from the server on a background thread and redraws on the UI thread. showTypes rebuilds
 * groupTypes and the adapter together, so a row position indexes groupTypes directly. A pick asks
 * the presenter for the type's detail and, on success, forwards the same GroupType object to the
 * create screen and closes.
 */
package com.ralreno.oncon.app.im.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.List;

import unnamed.GroupManagePresenter;
import unnamed.GroupType;

/**
 * 建群第一步：选择群类型（本地保存的类型，进入时从服务器同步）。选中后查询类型详情，
 * 再打开建群界面（extra GroupManagePresenter.GROUP_TYPE_DETAIL_KEY 为所选类型）。
 */
public class SelectGroupTypeActivity extends BaseActivity {

    public GroupManagePresenter presenter;
    public ListView listView;
    public ArrayAdapter<String> adapter;
    /**
     * Holds the same order as the adapter rows. Item clicks index into it by position, so it must
     * only be replaced together with the adapter contents.
     */
    public List<GroupType> groupTypes = new ArrayList<GroupType>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TitleView titleView = new TitleView(this);
        titleView.setTitle(getString(R.string.please_choise_group_type));
        root.addView(titleView);
        listView = new ListView(this);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        presenter = new GroupManagePresenter(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(groupTypes.get(position));
            }
        });
        // The first draw uses the locally held types, before the server sync has finished.
        showTypes();
        // syncGroupTypes runs off the main thread. The redraw is posted back with runOnUiThread
        // because adapter changes belong on the UI thread.
        new Thread() {
            @Override
            public void run() {
                presenter.syncGroupTypes();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showTypes();
                    }
                });
            }
        }.start();
    }

    private void showTypes() {
        // Replaces the list reference instead of clearing it, so groupTypes is exactly what
        // getGroupTypes returned for this redraw.
        groupTypes = presenter.getGroupTypes();
        adapter.clear();
        for (GroupType type : groupTypes) {
            adapter.add(type.name);
        }
        adapter.notifyDataSetChanged();
    }

    private void select(final GroupType type) {
        presenter.queryGroupTypeDetail(type, new GroupManagePresenter.DetailCallback() {
            @Override
            public void onDetailResult(boolean result) {
                // On false nothing happens and the list stays open for another choice. On true the
                // chosen type goes into the extra that the create screen reads back with
                // getSerializableExtra.
                if (result) {
                    Intent intent = new Intent(SelectGroupTypeActivity.this, CreateGroupActivity.class);
                    intent.putExtra(GroupManagePresenter.GROUP_TYPE_DETAIL_KEY, type);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        }
    }
}
