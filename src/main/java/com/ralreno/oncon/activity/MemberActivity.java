/*
 * Lists one department's direct members. onCreate reads the enterprise code, department id and
 * name from the extras, each defaulting to an empty string, then loads the members through
 * DepartmentDao for the session's database account and shows one text row per member. The members
 * field keeps the loaded list in the same order as the rows, so onItemClick can map a tapped
 * position straight back to its MemberData.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.MemberData;

import java.util.ArrayList;
import java.util.List;

import unnamed.DepartmentDao;
import unnamed.UserSession;

/**
 * 部门直属成员列表（extras: dep_enter_code, dep_dep_id, dep_name），点成员打开名片 ContactDetailActivity。
 */
public class MemberActivity extends Activity implements AdapterView.OnItemClickListener {
    public ListView listView;
    public List<MemberData> members = new ArrayList<MemberData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_list);
        Bundle extras = getIntent().getExtras();
        String enterCode = extras == null ? "" : extras.getString("dep_enter_code", "");
        String deptId = extras == null ? "" : extras.getString("dep_dep_id", "");
        String deptName = extras == null ? "" : extras.getString("dep_name", "");
        TextView title = findViewById(R.id.simple_title);
        // An empty name or the literal "zs" shows the generic direct-members title; any other name
        // is shown as is.
        title.setText(TextUtils.isEmpty(deptName) || "zs".equals(deptName) ? getString(R.string.dept_direct_members) : deptName);

        members = new DepartmentDao(UserSession.getInstance().getDbAccount()).getMembers(enterCode, deptId);
        List<String> names = new ArrayList<String>();
        for (MemberData m : members) {
            // The position is appended after two spaces only when it is present, e.g. name "A"
            // with position "B" gives "A  B", and with no position just "A".
            names.add(TextUtils.isEmpty(m.position) ? m.name : m.name + "  " + m.position);
        }
        listView = findViewById(R.id.member_listview);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ContactDetailActivity.class);
        // The position indexes members directly because the names list was filled in the same
        // order.
        intent.putExtra("memberToDetail", members.get(position));
        startActivity(intent);
    }
}
