package com.ralreno.oncon.app.im.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.TitleView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiResult;
import unnamed.GroupEntity;
import unnamed.GroupManagePresenter;
import unnamed.ImData;

/**
 * 群主设置：列出群成员（群主标 "★"），点一个成员切换其群主身份（只有群主可以操作）。
 * extra "groupId"。进入时向服务器查询一次群信息，结果由 QueryHandler 收到后刷新列表。
 */
public class IMGroupHostSetActivity extends BaseActivity {

    public static final int QUERY_GROUP = 1;
    public static final int QUERY_MEMBER = 2;

    /**
     * Receives the presenter's query results (msg.what = the query id, msg.obj = ApiResult) and
     * redraws the member list.
     */
    public static class QueryHandler extends Handler {
        private final WeakReference<IMGroupHostSetActivity> activity;

        public QueryHandler(IMGroupHostSetActivity activity) {
            super(Looper.getMainLooper());
            this.activity = new WeakReference<IMGroupHostSetActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            IMGroupHostSetActivity a = activity.get();
            if (a == null || a.isFinishing()) {
                return;
            }
            if (msg.obj instanceof ApiResult && !((ApiResult) msg.obj).isSuccess()) {
                a.toastToMessage(((ApiResult) msg.obj).getMessage());
            }
            a.showMembers();
        }
    }

    public String groupId;
    public GroupEntity group;
    public GroupManagePresenter presenter;
    public ListView listView;
    public ArrayAdapter<String> adapter;
    public List<String> memberIds = new ArrayList<String>();
    public QueryHandler queryHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getStringExtra("groupId");
        presenter = new GroupManagePresenter(this);
        queryHandler = new QueryHandler(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TitleView titleView = new TitleView(this);
        titleView.setTitle(getString(R.string.group_host_set));
        root.addView(titleView);
        listView = new ListView(this);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (group == null) {
                    return;
                }
                presenter.setGroupOwner(group, memberIds.get(position), new GroupManagePresenter.OwnerCallback() {
                    @Override
                    public void onOwnerSet(String memberId, String role, boolean isSuccess) {
                        showMembers();
                    }
                });
            }
        });
        showMembers();
        presenter.queryGroupAsync(queryHandler, QUERY_GROUP, groupId);
    }

    public void showMembers() {
        group = ImData.getInstance().getGroupInfo(groupId);
        memberIds.clear();
        adapter.clear();
        if (group != null) {
            for (String member : group.getAllMembers()) {
                memberIds.add(member);
                String name = ImData.getInstance().getUserManager().getDisplayName(member);
                adapter.add((group.isOwner(member) ? "\u2605 " : "") + (name == null || name.isEmpty() ? member : name));
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        }
    }
}
