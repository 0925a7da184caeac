/*
 * Shows the members of one group in an indexed, searchable list so the user can pick one to
 * mention, and returns the choice as an AtData extra before finishing. onCreate builds the views,
 * reads the group id and source from the intent, then starts LoadMembersTask. On a worker thread
 * that task fills several lookup maps, gets the member mobiles from the group and resolves a
 * display name for each in buildMemberList. onPostExecute hands the list to the indexed adapter
 * and the search fragment, and updateSectionAdapter may pin an "all members" entry on top.
 * Face-auth callbacks reach messageHandler, which updates one member's nick on the UI thread.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.activity.SearchContactFragment;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AtData;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.GroupMemberData;
import com.ralreno.oncon.data.LinkManFriend;
import com.ralreno.oncon.widget.SearchBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.indexablerv.IndexableLayout;

import unnamed.ImData;
import unnamed.FaceAuthInfo;
import unnamed.FaceAuthListener;
import unnamed.FaceAuthManager;
import unnamed.GroupMemberAdapter;
import unnamed.GroupMemberCache;
import unnamed.GroupEntity;
import unnamed.IndexedItem;
import unnamed.ItemDelegate;
import unnamed.DelegateListAdapter;
import unnamed.BaseListAdapter;
import unnamed.MemberDao;
import unnamed.LinkManFriendManager;
import unnamed.AppConfig;
import unnamed.UserSession;
import unnamed.ImManager;
import unnamed.MessageTextFormatter;

/**
 * 群成员选择界面
 */
public class IMGroupMemberListActivity extends FragmentBaseActivity implements FaceAuthListener {
    public static final int UPDATE_NICK_MESSAGE = 1;
    /**
     * Both exit paths shown here report RESULT_CANCELED; a picked member is told apart only by the
     * attached "atData" extra.
     */
    public static final int RESULT_SELECTED = 10000;
    public static final int RESULT_CANCELED = 10001;
    /**
     * Resolved members with display nicks, replaced as a whole by buildMemberList and shared with
     * the search fragment through refreshList.
     */
    public ArrayList<GroupMemberData> groupMembers = new ArrayList<GroupMemberData>();
    public GroupMemberAdapter adapter;
    public IndexableLayout indexableLayout;
    public GroupEntity groupManager;
    public String groupId;
    // 搜索栏
    public SearchBar searchBar;
    // 搜索结果Fragment
    public SearchContactFragment searchFragment;
    public ImageView waitProgress;
    public FrameLayout listContainer;
    public String fromSource;
    /**
     * Lookup maps keyed by mobile, filled by LoadMembersTask before buildMemberList reads them;
     * each one is a fallback source for a member's name.
     */
    public LinkedHashMap<String, String> nameMap;
    public LinkedHashMap<String, String> mobileNameMap;
    public LinkedHashMap<String, FriendData> friendMap;
    /**
     * Accumulated across loads and never cleared, so a later entry with the same mobile replaces
     * the earlier one.
     */
    public LinkedHashMap<String, LinkManFriend> linkManMap = new LinkedHashMap<String, LinkManFriend>();
    /**
     * Replaced by the face-auth manager's map when real names are enabled, and updated in place by
     * onFaceAuth when a newer real name arrives.
     */
    public Map<String, FaceAuthInfo> realNameMap = new LinkedHashMap<String, FaceAuthInfo>();
    /**
     * Mobiles of the current group members, set by loadMembers; its size also drives the count in
     * the "all members" label.
     */
    public ArrayList<String> memberMobiles;
    public MemberDao memberStore;

    public GroupMemberCache userManager;
    public LinkManFriendManager sessionHelper;

    /**
     * Header rows shown above the indexed list; it holds at most the single "all" pseudo member
     * added in updateSectionAdapter.
     */
    public List<GroupMemberData> displayMembers = new ArrayList<GroupMemberData>();
    public DelegateListAdapter sectionAdapter;

    public AnimationDrawable animationDrawable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: views must exist before setValue starts the spinner and the load task,
        // and before setListener and initSearch attach to the adapter and search bar.
        initContentView();
        initView();
        setValue();
        setListener();
        initSearch();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the addListener call in setListener so face-auth callbacks stop reaching this
        // activity once it is destroyed.
        MyApplication.getInstance().removeListener("LISTENER_LoadUserSafetyAuth", this);
    }

    public void initContentView() {
        setContentView(R.layout.activity_im_group_member);
    }

    public void initView() {
        indexableLayout = (IndexableLayout) findViewById(R.id.indexableLayout);
        searchFragment = (SearchContactFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        waitProgress = (ImageView) findViewById(R.id.wait_pg);
        listContainer = findViewById(R.id.List_FL);
        searchBar = (SearchBar) findViewById(R.id.search_bar);

        indexableLayout.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GroupMemberAdapter(this);
        indexableLayout.setAdapter(adapter);

        searchBar.editText.setHint(R.string.at_search_hint);

        // The stores are created only when unset, so a value assigned before initView is kept.
        if (memberStore == null) {
            memberStore = new MemberDao(UserSession.getInstance().getDatabase());
        }
        if (sessionHelper == null) {
            sessionHelper = new LinkManFriendManager(this);
        }
        userManager = GroupMemberCache.getInstance(MyApplication.getInstance());

        indexableLayout.setOverlayStyle_MaterialDesign(Color.RED);
        indexableLayout.setCompareMode(1);
    }

    public void setListener() {
        MyApplication.getInstance().addListener("LISTENER_LoadUserSafetyAuth", this);
        adapter.setOnItemContentClickListener(new ItemDelegate.OnItemContentClickListener<GroupMemberData>() {
            @Override
            public void onItemClick(View v, int originalPosition, int currentPosition, GroupMemberData entity) {
                selectMember(v, entity);
            }
        });
        searchBar.searchListener = new SearchBar.OnSearchListener() {
            @Override
            public void clear() {
                if (!searchFragment.isHidden()) {
                    // Clearing hides the results and resets the fragment's query to empty.
                    getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();
                }
                // 清空搜索结果
                searchFragment.bindQueryText("");
            }

            @Override
            public void search() {
                String queryKey = searchBar.editText.getText().toString();
                // An explicit search shows the results even for a blank query, unlike textChanged,
                // which hides them for blank input.
                if (searchFragment.isHidden()) {
                    getSupportFragmentManager().beginTransaction().show(searchFragment).commit();
                }
                searchFragment.bindQueryText(queryKey);
            }
        };
    }

    public void setValue() {
        groupId = getIntent().getStringExtra("groupId");
        if (getIntent().hasExtra("from")) {
            fromSource = getIntent().getStringExtra("from");
        } else {
            fromSource = "";
        }
        // 旋转动画
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        waitProgress.startAnimation(animation);
        LoadMembersTask loadMemberTask = new LoadMembersTask();
        loadMemberTask.execute();
    }

    private void selectMember(View v, GroupMemberData entity) {
        String mobile = entity.getMobile();
        // The nick is read from the tapped row's name view rather than from the entity, so it is
        // exactly the text the user saw.
        TextView t_nick = v.findViewById(R.id.member_name);
        String nick = t_nick.getText().toString();
        AtData atData = new AtData();
        atData.membermobile = mobile;
        // The pseudo member with mobile "all" gets the plain label without the member count shown
        // in its row.
        if ("all".equals(mobile)) {
            nick = getResources().getString(R.string.app_im_group_all_members);
        }
        // The mention text is built as "@", the nick and a trailing space, e.g. a row showing Lee
        // becomes "@Lee ".
        atData.memberName = "@" + nick + " ";
        Intent data = new Intent();
        data.putExtra("atData", atData);
        setResult(RESULT_CANCELED, data);
        finish();
    }

    private void initSearch() {
        // 初始时隐藏搜索结果
        getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();

        searchBar.textChangeListener = new SearchBar.OnTextChangeListener() {
            @Override
            public void textChanged() {
                String queryKey = searchBar.editText.getText().toString();
                // Only the trimmed text decides visibility, so typing just spaces keeps the
                // results hidden while the untrimmed text is still bound.
                if (queryKey.trim().length() > 0) {
                    if (searchFragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction().show(searchFragment).commit();
                    }
                } else {
                    if (!searchFragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();
                    }
                }
                searchFragment.bindQueryText(queryKey);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            // Back from the title bar ends with no data attached.
            setResult(RESULT_CANCELED, null);
            IMGroupMemberListActivity.this.finish();
        } else if (id == R.id.common_title_TV_right) {
            listContainer.setVisibility(View.GONE);
            // 旋转动画
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
            waitProgress.startAnimation(animation);
            waitProgress.setVisibility(View.VISIBLE);
            // Any argument makes doInBackground take the forced path, since it only checks that
            // params is non-empty.
            new LoadMembersTask().execute("force");
        }
    }

    @Override
    public void onBackPressed() {
        // While results are visible, back clears the query and hides them instead of leaving the
        // screen.
        if (!searchFragment.isHidden()) {
            searchBar.editText.setText("");
            getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs the whole load off the UI thread and writes the activity's fields directly; only
     * onPostExecute touches views.
     */
    public class LoadMembersTask extends AsyncTask<String, Integer, String> {

        @Override
        public String doInBackground(String... params) {
            try {
                Log.d("Test", System.currentTimeMillis() + "----"+"开始!!!");
                // Enterprise names are looked up by the current account's enterprise code, while
                // nameMap holds every stored name.
                nameMap = memberStore.queryAllNames();
                mobileNameMap = memberStore.queryEnterpriseNames(MyApplication.getInstance().accountData.getEnterCode());
                Log.d("Test", System.currentTimeMillis() + "----"+"查询企业所有人的姓名和手机号完成!!!");
                friendMap = userManager.queryFriends("");
                Log.d("Test", System.currentTimeMillis() + "----"+"查询本地所有人的姓名和手机号完成!!!");

                List<LinkManFriend> linkManFriendList = sessionHelper.queryAll();
                if (linkManFriendList != null) {
                    for (LinkManFriend linkManFriend : linkManFriendList) {
                        linkManMap.put(linkManFriend.mobile, linkManFriend);
                    }
                }

                // 获取群组信息
                groupManager = ImData.getInstance().getGroupInfo(groupId);
                Log.d("Test", System.currentTimeMillis() + "----"+"获取群组信息完成!!!");

                // With real names disabled, realNameMap keeps its previous contents, empty on the
                // first load.
                if (AppConfig.REAL_NAME_ENABLED) {
                    realNameMap = FaceAuthManager.getInstance().getAuthInfoMap();
                }

                Log.d("Test", System.currentTimeMillis() + "----"+"获取实名信息完成!!!");

                // Forced reloads come from the title-bar refresh; otherwise a group with four or
                // fewer members is also re-queried from the server, e.g. 3 members means
                // loadMembers(true), 6 means loadMembers(false).
                if (params.length > 0) {
                    loadMembers(true);
                } else if (groupManager != null) {
                    // 群成员不超过4个时通过接口重新查询成员
                    if (groupManager.getAllMembers().size() > 4) {
                        loadMembers(false);
                    } else {
                        loadMembers(true);
                    }
                } else {
                    loadMembers(true);
                }

                // Runs after loadMembers because it walks memberMobiles.
                buildMemberList(nameMap, mobileNameMap, friendMap, linkManMap, realNameMap);
            } catch (Exception e) {
                // Any failure is only logged; the task still returns, and onPostExecute then shows
                // whatever groupMembers held before.
                Log.e(AppConfig.LOG_TAG, e.getMessage(), e);
            }
            return "";
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }

        @Override
        public void onPostExecute(String result) {
            waitProgress.setVisibility(View.GONE);
            waitProgress.clearAnimation();
            listContainer.setVisibility(View.VISIBLE);

            // An empty result leaves the adapter untouched, so the list keeps its earlier
            // contents.
            if (groupMembers != null && groupMembers.size() > 0) {
                refreshList();
            }
        }

    }

    private void refreshList() {
        if (adapter != null) {
            // The search fragment receives the same full list once the adapter has finished
            // indexing it.
            adapter.setDatas(groupMembers, new ItemDelegate.DataCallback<GroupMemberData>() {
                @Override
                public void onDataReady(List<IndexedItem<GroupMemberData>> dataList2) {
                    searchFragment.bindDatas(groupMembers);
                }
            });
        } else {
            // Covers the case where no adapter exists yet by creating and attaching one before
            // binding data.
            adapter = new GroupMemberAdapter(this);
            indexableLayout.setAdapter(adapter);
            adapter.setDatas(groupMembers, new ItemDelegate.DataCallback<GroupMemberData>() {
                @Override
                public void onDataReady(List<IndexedItem<GroupMemberData>> dataList2) {
                    searchFragment.bindDatas(groupMembers);
                }
            });
        }

        // The header section is refreshed after each data bind so the member count in the "all"
        // label follows memberMobiles.
        updateSectionAdapter();
    }

    private synchronized void updateSectionAdapter() {
        // The "all" entry is offered only when opened from a group message and the group allows
        // mentioning everyone.
        if (("from_group_message".equals(fromSource)) && MessageTextFormatter.canAtAll(groupManager)) {
            displayMembers.clear();
            GroupMemberData data = new GroupMemberData();
            data.setMobile("all");
            if (memberMobiles == null || 0 == memberMobiles.size()) {
                data.setNick(getResources().getString(R.string.app_im_group_all_members));
            } else {
                // With members present the label carries their count, e.g. 12 mobiles gives the
                // formatted string with 12.
                data.setNick(getResources().getString(R.string.app_im_group_all_members_with_num, memberMobiles.size()));
            }
            displayMembers.add(data);
        }

        if (sectionAdapter == null) {
            // The header section is created once, indexed under "☆", and shares displayMembers by
            // reference, so later calls only refresh it.
            sectionAdapter = new DelegateListAdapter<GroupMemberData>(adapter, "☆",
                    null, displayMembers);
            indexableLayout.addHeaderAdapter(sectionAdapter);

            sectionAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener<GroupMemberData>() {

                @Override
                public void onItemClick(View v, int originalPosition, GroupMemberData entity) {
                    selectMember(v, entity);
                }
            });
        } else {
            sectionAdapter.refreshData();
        }
    }

    private void buildMemberList(
            LinkedHashMap<String, String> nameMap,
            LinkedHashMap<String, String> mNameMap,
            LinkedHashMap<String, FriendData> friendMap,
            LinkedHashMap<String, LinkManFriend> linkManMap,
            Map<String, FaceAuthInfo> realNameMap) {
        ArrayList<GroupMemberData> members = new ArrayList<GroupMemberData>();
        // Each mobile becomes one member; its nick is the first non-empty name found in a fixed
        // order, falling back to the mobile itself.
        for (int i = 0; i < memberMobiles.size(); i++) {
            String _mobile = memberMobiles.get(i);
            String _nick = _mobile;
            String _name = "";
            GroupMemberData item = new GroupMemberData();
            item.setMobile(_mobile);

            // 本地名称
            if (TextUtils.isEmpty(_name)) {
                // The contact's remark is tried first.
                LinkManFriend linkManFriend = linkManMap.get(_mobile);
                if (linkManFriend != null) {
                    _name = linkManFriend.remark;
                }
            }

            // 实名信息
            if (AppConfig.REAL_NAME_ENABLED) {
                // A non-empty real name is not gated on _name being empty, so it overrides the
                // remark: with remark Lee and a real name present, the real-name display name
                // wins.
                FaceAuthInfo faceAuthInfo = realNameMap.get(_mobile);
                if (faceAuthInfo != null && !TextUtils.isEmpty(faceAuthInfo.realName)) {
                    _name = faceAuthInfo.getDisplayName();
                }
            }

            if (TextUtils.isEmpty(_name)) {
                // Enterprise names come next, then all stored names, then local friend contact
                // names.
                _name = mNameMap.get(_mobile);
            }

            // 企业通讯录
            if (TextUtils.isEmpty(_name)) {
                _name = nameMap.get(_mobile);
            }

            //本地查询
            if (TextUtils.isEmpty(_name)) {
                FriendData friendData = friendMap.get(_mobile);
                if (friendData != null) {
                    _name = friendData.contactName;
                }
            }

            // When every source is empty the nick stays the mobile number.
            if (!TextUtils.isEmpty(_name)) {
                _nick = _name;
            }
            item.setNick(_nick);
            members.add(item);
        }
        // The new list replaces the field only after every member is resolved.
        groupMembers = members;
        Log.d("Test", System.currentTimeMillis() + "----"+"从所有人员信息里获取当前成员的姓名完成!!!");
    }

    public void loadMembers(boolean isForce) {
        // The previous mobiles list is cleared before it is replaced.
        if (memberMobiles != null) {
            memberMobiles.clear();
        }
        if (isForce) {
            // The forced path asks the server for the member list first, then reads the mobiles
            // from the group object just as the cached path does.
            ImManager.getInstance().getConnection().chatroom_members_query(groupId);
            Log.d("Test", System.currentTimeMillis() + "----"+"通过接口查询圈子成员完成!!!");
            memberMobiles = groupManager.getAllMembers();
            Log.d("Test", System.currentTimeMillis() + "----"+"获取群组成员手机号完成!!!");
        } else {
            memberMobiles = groupManager.getAllMembers();
            Log.d("Test", System.currentTimeMillis() + "----"+"获取群组成员手机号完成!!!");
        }
    }

    @Override
    public void onFaceAuth(FaceAuthInfo faceAuthInfo) {
        try {
            if (faceAuthInfo != null && !TextUtils.isEmpty(faceAuthInfo.mobile)) {
                FaceAuthInfo oldFaceAuth = null;
                if (realNameMap != null) {
                    oldFaceAuth = realNameMap.get(faceAuthInfo.mobile);
                }
                // A message is posted only for a new mobile or a changed real name, so repeated
                // identical callbacks cause no refresh.
                if (oldFaceAuth == null || !TextUtils.equals(oldFaceAuth.realName, faceAuthInfo.realName)) {
                    realNameMap.put(faceAuthInfo.mobile, faceAuthInfo);
                    // The callback may come from any thread, so the nick update is handed to
                    // messageHandler instead of touching the list here.
                    messageHandler.obtainMessage(UPDATE_NICK_MESSAGE, faceAuthInfo).sendToTarget();
                }
            }
        } catch (Throwable e) {
            Log.logException(e);
        }
    }

    /**
     * Built with the no-argument constructor while the activity is being created, so it runs on
     * that thread's looper and may call refreshList.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_NICK_MESSAGE:
                    try {
                        FaceAuthInfo faceAuthInfo = (FaceAuthInfo) msg.obj;
                        if (groupMembers != null) {
                            boolean isRefresh = false;
                            // Only the first member with the matching mobile is renamed, and the
                            // list is rebuilt only when one was found.
                            for (GroupMemberData groupMemberData : groupMembers) {
                                if (TextUtils.equals(groupMemberData.getMobile(), faceAuthInfo.mobile)) {
                                    groupMemberData.setNick(faceAuthInfo.getDisplayName());
                                    isRefresh = true;
                                    break;
                                }
                            }
                            if (isRefresh) {
                                refreshList();
                            }
                        }
                    } catch (Throwable e) {
                        Log.logException(e);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
