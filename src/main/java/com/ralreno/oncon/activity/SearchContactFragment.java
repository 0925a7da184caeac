/*
 * Filters a group member list for @-mentions. The host passes members through bindDatas and the
 * typed text through bindQueryText; both rebuild results, and showResults copies the result
 * nicknames into the adapter. The list and adapter exist only after onCreateView, so earlier binds
 * update results alone and are shown when the view is built. Tapping a row returns the chosen
 * member to the host activity and finishes that activity.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ralreno.oncon.data.AtData;
import com.ralreno.oncon.data.GroupMemberData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.PinyinUtil;

/**
 * 群成员搜索结果：按名字、拼音或手机号匹配。点一项即把“@名字 ”作为结果（extra "atData"）返回并关闭界面。
 */
public class SearchContactFragment extends Fragment {

    /**
     * Custom result code set on the host activity; callers must test for this value, not
     * RESULT_OK.
     */
    public static final int RESULT_PICKED = 10001;

    public ListView listView;
    /**
     * Unfiltered source list. results is the filtered subset, and its order matches the adapter
     * rows, so a tapped position indexes results.
     */
    public List<GroupMemberData> datas = new ArrayList<GroupMemberData>();
    public List<GroupMemberData> results = new ArrayList<GroupMemberData>();
    public ArrayAdapter<String> adapter;
    /**
     * Last trimmed query, kept so that bindDatas can reapply it to a new member list.
     */
    public String queryText = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setBackgroundColor(0xFFFFFFFF);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(results.get(position));
            }
        });
        showResults();
        return listView;
    }

    private void pick(GroupMemberData member) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        AtData atData = new AtData();
        atData.membermobile = member.getMobile();
        atData.memberName = "@" + member.getNick() + " ";
        Intent data = new Intent();
        data.putExtra("atData", atData);
        activity.setResult(RESULT_PICKED, data);
        activity.finish();
    }

    public void bindDatas(List<GroupMemberData> members) {
        // A new list is built from the members, so later adds or removes on the caller's list do
        // not change the filter source; null becomes an empty list.
        datas = members == null ? new ArrayList<GroupMemberData>() : new ArrayList<GroupMemberData>(members);
        bindQueryText(queryText);
    }

    public void bindQueryText(String text) {
        queryText = text == null ? "" : text.trim();
        results.clear();
        // An empty or whitespace-only query yields no results rather than the full list.
        if (!TextUtils.isEmpty(queryText)) {
            // Lowercased with Locale.US so case folding does not depend on the device language,
            // e.g. " Zh " trims to "Zh" and matches as "zh".
            String q = queryText.toLowerCase(Locale.US);
            for (GroupMemberData member : datas) {
                String nick = member.getNick();
                // Only the nickname is lowercased before comparing; the mobile and the pinyin are
                // compared exactly as returned.
                if (nick.toLowerCase(Locale.US).contains(q) || member.getMobile().contains(q)
                        || PinyinUtil.getPinyin(nick).contains(q)) {
                    results.add(member);
                }
            }
        }
        showResults();
    }

    private void showResults() {
        // Returns early when called before onCreateView has created the adapter.
        if (adapter == null) {
            return;
        }
        adapter.clear();
        for (GroupMemberData member : results) {
            adapter.add(member.getNick());
        }
        adapter.notifyDataSetChanged();
    }
}
