/*
 * Lets the user pick group members up to a limit and returns them to the caller. onCreate builds
 * the views and a GroupMemberAdapter that shares one selectedMembers map with the search fragment,
 * preloads that map from the "selected" intent extra, and then starts LoadMembersTask. The task
 * reads the group's member ids and three lookup maps in the background, builds GroupMemberData
 * entries with a display name and per-character pinyin, and on the main thread binds them to the
 * indexed list and the search fragment. Typing in the search bar shows or hides the search
 * fragment, and the right title button returns the map with RESULT_OK.
 */
package com.ralreno.oncon.app.luckypacket;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.GroupMemberData;
import com.ralreno.oncon.widget.SearchBar;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import me.yokeyword.indexablerv.IndexableLayout;

import unnamed.FriendRepository;
import unnamed.GroupEntity;
import unnamed.GroupMemberAdapter;
import unnamed.ImData;
import unnamed.ImManager;
import unnamed.ItemDelegate;
import unnamed.MemberDao;
import unnamed.PinyinUtil;
import unnamed.UserSession;

public class GroupMemberListActivity extends FragmentBaseActivity {

    public TitleView titleView;
    public IndexableLayout indexableLayout;
    public SearchGroupMemberListFragment searchFragment;

    public GroupMemberAdapter adapter;
    public ImageView loadingView;
    public FrameLayout listContainer;
    /**
     * Rebuilt in place by buildMembers on the background thread, then bound to both the adapter
     * and the search fragment.
     */
    public ArrayList<GroupMemberData> members = new ArrayList<>();
    /**
     * One map instance is shared by reference with the adapter and the search fragment, so a
     * selection made in either shows in the other and in the title count.
     */
    public HashMap<String, GroupMemberData> selectedMembers = new HashMap<>();

    public String groupId = "";
    public GroupEntity groupInfo;
    public MemberDao memberRepo;
    public LinkedHashMap<String, String> nameMap;
    public LinkedHashMap<String, String> remarkMap;
    public LinkedHashMap<String, FriendData> friendMap;
    public FriendRepository contactRepo;
    public ArrayList<String> memberIds = new ArrayList<>();
    /**
     * Passed to the adapter in initView and shown as the denominator in the title.
     */
    public int maxSelect = 20;
    public SearchBar searchBar;

    private void initSearch() {
        // The fragment starts hidden and is shown only while the query has non-blank text.
        getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();
        searchBar.textChangedListener = new SearchBar.OnTextChangedListener() {

            @Override
            public void textChanged() {
                String query = searchBar.searchEdit.getText().toString();
                // Whitespace-only text counts as empty and hides the fragment, but the untrimmed
                // query is still passed to bindQueryText.
                if (query.trim().length() > 0) {
                    if (searchFragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction().show(searchFragment).commit();
                    }
                } else {
                    if (!searchFragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();
                    }
                }
                searchFragment.bindQueryText(query);
            }

        };
    }

    private void bindAdapter() {
        if (adapter != null) {
            // Once the adapter has taken the list, the callback hands the same members list to the
            // search fragment, so both search one list.
            adapter.setDatas(members, datas -> searchFragment.bindDatas(members));
        } else {
            // Creates an adapter that is given only the shared selection map; in this class
            // initView always creates one first, so this path is not reached from onCreate.
            adapter = new GroupMemberAdapter(this);
            adapter.selectedMembers = selectedMembers;
            indexableLayout.setAdapter(adapter);
            adapter.setDatas(members, datas -> searchFragment.bindDatas(members));
        }
    }

    /**
     * Callback through which the adapter and the search fragment make the activity redraw the
     * selection count.
     */
    public interface TitleRefresher {
        void refresh();
    }

    private void updateTitle() {
        // For example, three chosen members with maxSelect 20 show "(3/20)".
        titleView.setRightValue("(" + selectedMembers.size() + "/" + maxSelect + ")");
        titleView.rightTextView.setTextColor(Color.WHITE);
    }

    public void initContentView() {
        setContentView(R.layout.app_luckypacket_member_list);
    }

    public void initView() {
        TitleRefresher titleRefresher = new TitleRefresher() {
            @Override
            public void refresh() {
                updateTitle();
            }
        };
        titleView = (TitleView) findViewById(R.id.title);
        indexableLayout = (IndexableLayout) findViewById(R.id.indexableLayout);
        // The search fragment is declared in the layout, so it must be fetched after
        // setContentView and before initSearch hides it.
        searchFragment = (SearchGroupMemberListFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        searchFragment.selectionListener = titleRefresher;
        loadingView = (ImageView) findViewById(R.id.wait_pg);
        listContainer = (FrameLayout) findViewById(R.id.List_FL);
        searchBar = (SearchBar) findViewById(R.id.search_bar);

        indexableLayout.setLayoutManager(new LinearLayoutManager(this));

        // Created here, so setListener and bindAdapter always find a non-null adapter.
        adapter = new GroupMemberAdapter(this);
        adapter.maxSelect = maxSelect;
        adapter.selectionListener = titleRefresher;
        adapter.selectedMembers = selectedMembers;
        indexableLayout.setAdapter(adapter);

        searchBar.searchEdit.setHint(R.string.at_search_hint);
        // An existing repository is kept; otherwise one is opened for the current user.
        if (memberRepo == null) {
            memberRepo = new MemberDao(UserSession.getInstance().getUsername());
        }

        indexableLayout.setOverlayStyle_MaterialDesign(0xffff0000);
        indexableLayout.setCompareMode(3);

    }

    @Override
    public void onBackPressed() {
        // Back first clears and closes an open search and refreshes the list; it leaves the screen
        // only when no search is showing.
        if (!searchFragment.isHidden()) {
            searchBar.searchEdit.setText("");
            getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();
            adapter.refresh();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int _id = v.getId();
        if (_id == R.id.common_title_TV_left) {
            setResult(Activity.RESULT_CANCELED, null);
            finish();
        } else if (_id == R.id.common_title_TV_right) {
            // Checks run in order, first for none selected and then for more than 20; only a map
            // holding 1 to 20 members is returned under "selected".
            if (selectedMembers.size() == 0) {
                toastToMessage(R.string.please_choose_contacts);
                return;
            }
            // 选择超过20个
            if (selectedMembers.size() > 20) {
                toastToMessage(R.string.no_more_than_20_receivers_selected);
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("selected", selectedMembers);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        // Must be set before LoadMembersTask runs, since the task queries friends through it.
        contactRepo = FriendRepository.getInstance(MyApplication.getInstance());

        initView();
        setValue();
        setListener();

        // initSearch sets textChangedListener and setListener sets searchListener; both rely on
        // the searchFragment found in initView.
        initSearch();
        // The dialog is closed in LoadMembersTask.onPostExecute.
        showProgressDialog(R.string.wait, true);
        // false skips the server query, so members come from local group data only.
        new LoadMembersTask(false).execute();
    }

    public void setListener() {
        adapter.setOnItemClickListener(new ItemDelegate.OnItemClickListener<GroupMemberData>() {
            @Override
            public void onItemClick(View v, int originalPosition, int currentPosition, GroupMemberData entity) {

            }
        });
        searchBar.searchListener = new SearchBar.OnSearchListener() {
            @Override
            public void clear() {
                // 隐藏搜索fragment
                if (!searchFragment.isHidden()) {
                    getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();
                }
                searchFragment.bindQueryText("");
                adapter.refresh();
            }

            @Override
            public void search() {
                String query = searchBar.searchEdit.getText().toString();
                if (searchFragment.isHidden()) {
                    getSupportFragmentManager().beginTransaction().show(searchFragment).commit();
                }
                searchFragment.bindQueryText(query);
            }
        };

    }

    public void setValue() {
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
        loadingView.startAnimation(rotate);
        loadingView.setVisibility(View.GONE);
        loadingView.clearAnimation();
        // "data" holds the group id; groupInfo is looked up once here and read later by the task.
        groupId = getIntent().getStringExtra("data");
        groupInfo = ImData.getInstance().getGroupInfo(groupId);
        listContainer.setVisibility(View.VISIBLE);
        // On first creation members is still empty, so binding happens later when the task
        // finishes.
        if (members != null && members.size() > 0) {
            bindAdapter();
        }
        selectedMembers.clear();
        // The caller's earlier choices are copied into the shared map after it is cleared, so
        // reopening the screen keeps them.
        selectedMembers.putAll((HashMap<String, GroupMemberData>) getIntent().getSerializableExtra("selected"));
        searchFragment.setSelectedMembers(selectedMembers);
        updateTitle();

    }

    public class LoadMembersTask extends AsyncTask<String, Integer, String> {
        public boolean syncFromServer = false;

        public LoadMembersTask(boolean syncFromServer) {
            this.syncFromServer = syncFromServer;
        }

        @Override
        public String doInBackground(String... params) {
            try {
                if (syncFromServer) {
                    // When true, the member query is sent before local data is read; its
                    // exceptions, like any others here, are caught and only logged.
                    ImManager.getInstance().getConnection().chatroom_members_query(groupId);
                }
                memberIds = groupInfo.getAllMembers();
                nameMap = memberRepo.queryNameMap();
                remarkMap = memberRepo.queryRemarkMap(MyApplication.getInstance().accountData.getEnterCode());
                Log.debug("Test", System.currentTimeMillis() + "----查询企业所有人的姓名和手机号完成!!!");
                friendMap = contactRepo.queryFriendMap("");
                // Member ids, names, remarks and friends are all read before any entry is built.
                buildMembers(nameMap, remarkMap, friendMap);
            } catch (Exception e) {
                Log.error(e);
            }
            return "";
        }

        @Override
        public void onPostExecute(String result) {
            hideProgressDialog();
            // Nothing is bound when loading produced no members, so the list stays as it was.
            if (members != null && members.size() > 0) {
                bindAdapter();
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }
    }

    private void buildMembers(LinkedHashMap<String, String> nameMap, LinkedHashMap<String, String> remarkMap,
                              LinkedHashMap<String, FriendData> friendMap) {
        // Cleared first so a repeated load does not duplicate entries.
        members.clear();
        for (int i = 0; i < memberIds.size(); i++) {
            String m = memberIds.get(i);

            GroupMemberData d = new GroupMemberData();
            d.setMobile(m);

            // The name is chosen in order from the remark map, then the name map, then the
            // friend's contactName, and finally the id itself. For example, an id with no remark,
            // no name and no friend entry is shown as the id, while an existing friend's
            // contactName is used as is.
            String nick = remarkMap.get(m); // 优先查询业务端的对应关系
            if (TextUtils.isEmpty(nick)) {
                nick = nameMap.get(m);

                if (TextUtils.isEmpty(nick)) {
                    FriendData friend = friendMap.get(m);
                    nick = (friend != null) ? friend.contactName : m;
                }
            }

            d.setNick(nick);

            try {
                // One entry per char: a two-char nick gives a two-element array, each element from
                // PinyinUtil on a one-char substring. A failure here, such as a null contactName,
                // is logged and the member is still added without pinyins.
                String[] pinyins = new String[nick.length()];
                for (int j = 0; j < pinyins.length; j++) {
                    pinyins[j] = PinyinUtil.toPinyin(nick.substring(j, j + 1));
                }
                d.setPinyins(pinyins);
            } catch (Throwable t) {
                Log.error(t);
            }
            members.add(d);
        }
    }

}
