/*
 * Browses an organization's department tree one level at a time in a single list, and opens member
 * lists and department group chats from it. loadDepartments builds each level's rows from
 * DepartmentDao and MemberDao. It caches those rows in levelData and the level's department id in
 * levelDeptIds, both keyed by the string form of level, and binds the rows to one shared adapter
 * list. onItemClick drills down by incrementing level and go_back climbs up; both steer
 * loadDepartments through the needReload and shouldRestore flags. The title's right button either
 * opens a web page at the root or resolves a department's chat room, locally or through
 * checkRoomAndOpen, whose callback reports back through ResultHandler.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.DepRoomRelationData;
import com.ralreno.oncon.data.DepartmentData;
import com.ralreno.oncon.data.TitleTopCenterData;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AccountController;
import unnamed.ApiResult;
import unnamed.AppGuideManager;
import unnamed.AppStatusRequest;
import unnamed.CircleSpaceDialog;
import unnamed.ConfigConstants;
import unnamed.DepRoomRelationDao;
import unnamed.DepartmentAdapter;
import unnamed.DepartmentDao;
import unnamed.EventIds;
import unnamed.ImData;
import unnamed.MemberDao;
import unnamed.StatisticsUtil;
import unnamed.StringUtil2;
import unnamed.TitleMenuPopup;
import unnamed.UserSession;

public class DepartmentActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Message codes for ResultHandler: ACTION_GO_UP carries a room id string found by
     * checkRoomAndOpen, and ACTION_CLOSE carries the failed or empty ApiResult.
     */
    public static final int ACTION_GO_UP = 0;
    public static final int ACTION_CLOSE = 1;

    public ListView listView;
    public DepartmentAdapter adapter;
    public TitleView titleView;
    /**
     * savedTitle holds the title shown before MemberActivity is opened, so onResume can put it
     * back after onItemClick has replaced it with the tapped row's name.
     */
    public String enterCode, enterName, savedTitle = "";
    public ResultHandler resultHandler = new ResultHandler();

    public DepartmentDao departmentManager;

    public MemberDao memberCountManager;

    public DepRoomRelationDao roomManager;

    /**
     * "0" stands for the organization root; updateTitleButtons and the right-button handler test
     * for it.
     */
    public String currentDeptId = "0";
    public ArrayList<DepartmentData> departments, subDepartments;
    public DepartmentData allMembersItem;
    /**
     * Maps a level, as a string such as "0" or "1", to that level's full row list, including a
     * leading "zs" row when one was built; levelDeptIds maps the same keys to the department id
     * shown at that level.
     */
    public HashMap<String, Object> levelData = new HashMap<String, Object>();
    public int level = 0;
    /**
     * Direct member count of currentDeptId; when it is positive, loadDepartments prepends a "zs"
     * row that opens those members.
     */
    public int zsCount = 0;

    public HashMap<String, String> levelDeptIds = new HashMap<String, String>();
    public ArrayList<DepartmentData> displayList;

    /**
     * False tells loadDepartments to use departments as already set by onItemClick instead of
     * querying; loadDepartments sets it back to true once any level is cached.
     */
    public boolean needReload = true;
    public TitleMenuPopup titlePopup;
    /**
     * The one list the adapter was built on; later levels refill it in place and notify the
     * adapter.
     */
    public ArrayList<DepartmentData> adapterItems;

    /**
     * When false, loadDepartments skips rebuilding and redisplays the list cached for the current
     * level, as go_back needs.
     */
    public boolean shouldRestore = true;
    public int directPersonCount = 0;
    /**
     * True when the cached list's leading "zs" row is hidden from the adapter, so list positions
     * are one less than cache indexes.
     */
    public boolean skipFirstItem = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        initViews();
        // Called with null at level 0, so the root's rows are queried for enterCode and department
        // "0"; initViews must run first to set enterCode and listView.
        loadDepartments((DepartmentData) null);
        setListeners();
        initTitlePopup();
    }

    /**
     * Empties the caches in place; because displayList can be the same object as departments or a
     * levelData value, clearing one list can empty another.
     */
    public void clear() {
        if (levelData != null) {
            levelData.clear();
        }
        if (levelDeptIds != null) {
            levelDeptIds.clear();
        }
        if (departments != null) {
            departments.clear();
        }
        if (subDepartments != null) {
            subDepartments.clear();
        }
        if (displayList != null) {
            displayList.clear();
        }
    }

    public void initContentView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_department);
    }

    public void initViews() {
        listView = findViewById(R.id.dep_listview);
        titleView = findViewById(R.id.department_title);
        // Team managers get the close-team icon on the root title; for others the right image is
        // hidden.
        if (MyApplication.getInstance().preferences.isManageTeam()) {
            titleView.setRightImg(R.drawable.ic_close_team);
        } else {
            titleView.setRightImgVisible(false);
        }
        updateRightButton();
        Bundle bundle = getIntent().getExtras();
        // getExtras is read without a null check, so the starting intent has to carry these
        // extras.
        enterCode = bundle.getString("org_enter_code");
        enterName = bundle.getString("org_enter_name");
        titleView.setTitle(enterName);

        roomManager = new DepRoomRelationDao(UserSession.getInstance().getDbAccount());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vid = v.getId();
        if (vid == R.id.common_title_TV_left) {
            go_back();
        } else if (vid == R.id.dep_go_back) {
            go_back();
        } else if (vid == R.id.dep_go_home) {
            StatisticsUtil.onEvent(getApplicationContext(),
                    EventIds.ORG_GO_HOME, null, null);
            clear();
            finish();
        } else if (vid == R.id.common_title_TV_center_linear) {
            if (titlePopup != null) {
                titlePopup.show(v);
            }
        } else if (vid == R.id.common_title_TV_right) {
            // At the root the right button opens the organization management page for enterCode;
            // below the root it opens the current department's group chat.
            if ("0".equals(currentDeptId)) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", ConfigConstants.ORG_MANAGE_URL);
                intent.putExtra("manageentercode", enterCode);
                startActivity(intent);
            } else {
                // A stored room id comes from earlier saveRelations calls; when none is stored,
                // the relation is fetched from the server with issync "0".
                String data = roomManager.getRoomId(currentDeptId, enterCode);
                if (StringUtil2.isEmpty(data)) {
                    checkRoomAndOpen(enterCode, "0", currentDeptId);
                } else {
                    // A room id alone is not enough: the group must also exist in ImData,
                    // otherwise a dialog in mode 0 with the no_exit_room text is shown.
                    if (ImData.getInstance().isGroupExists(data)) {
                        Intent intent = new Intent(this, IMGroupMessageListActivity.class);
                        intent.putExtra("data", data);
                        startActivity(intent);
                    } else {
                        new CircleSpaceDialog(this,
                                getResources().getString(R.string.no_exit_room), 0,
                                R.style.CircleSpaceDialog, data, UserSession.getInstance().getAccount())
                                .show();
                    }
                }
            }

        } else if (vid == R.id.common_title_TV_right2) {
            AccountController.startInviteMember(this, enterCode);
        }
    }

    private void go_back() {
        // At level 0 there is no parent to return to, so the activity finishes and drops its
        // caches.
        if (level == 0) {
            finish();
            levelData.clear();
            levelDeptIds.clear();
        } else {
            // Climbing up reuses the cached rows: shouldRestore false makes loadDepartments rebind
            // levelData for the new level instead of rebuilding it. Example: at level 2, back sets
            // level 1 and currentDeptId to levelDeptIds "1", so the parent's rows show again.
            level--;
            shouldRestore = false;
            departments = (ArrayList<DepartmentData>) levelData
                    .get("" + level);
            currentDeptId = levelDeptIds.get("" + level);
            // The department record supplies the title and the power used by updateTitleButtons;
            // when it is null or unnamed, the title falls back to enterName.
            DepartmentData tempData1 = departmentManager.getDepartment(
                    enterCode, currentDeptId);
            loadDepartments(tempData1);
            if (tempData1 != null && !StringUtil2.isEmpty(tempData1.deptname)) {
                titleView.setTitle(tempData1.deptname);

            } else {
                titleView.setTitle(enterName);
            }
            updateTitleButtons(tempData1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and routed to go_back, so it climbs one level before it closes
        // the activity; other keys are reported as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            go_back();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the title saved before a MemberActivity was opened, then clears it so later
        // resumes keep the current title.
        if (!StringUtil2.isEmpty(savedTitle)) {
            titleView.setTitle(savedTitle);
            savedTitle = "";
        }
    }

    public void setListeners() {
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.dep_listview) {
            DepartmentData tempData = new DepartmentData();
            if (levelData != null) {
                // Positions are mapped onto the cached list for the current level: with the
                // leading "zs" row hidden, position 0 is cache index 1. Example: cache [zs, A, B]
                // is shown as [A, B], and a tap on position 0 picks A.
                if (skipFirstItem) {
                    tempData = ((ArrayList<DepartmentData>) levelData
                            .get("" + level)).get(position + 1);
                } else {
                    tempData = ((ArrayList<DepartmentData>) levelData
                            .get("" + level)).get(position);
                }
            }

            // The tapped row's enter code replaces enterCode, so later queries use it.
            enterCode = tempData.enter_code;
            String depId = tempData.deptid;

            if (departmentManager == null)
                departmentManager = new DepartmentDao(UserSession.getInstance().getDbAccount());

            if (memberCountManager == null)
                memberCountManager = new MemberDao(UserSession.getInstance().getDbAccount());

            // The synthetic "zs" row opens the department's direct members with parent "0", unless
            // that department has none.
            if (("zs").equals(tempData.deptname)) {
                directPersonCount = memberCountManager.getMemberCount(enterCode, tempData.deptid);

                if (directPersonCount == 0) {
                    toastToMessage(R.string.department_no_directly_person);
                    return;
                }

                savedTitle = titleView.getCenterValue();
                Intent intent;
                intent = new Intent();
                intent.setClass(this, MemberActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("dep_enter_code", enterCode);
                bundle.putString("dep_dep_id", depId);
                bundle.putString("parent", "0");
                bundle.putString("dep_name", tempData.deptname);
                bundle.putString("dep_coop", tempData.coop);
                bundle.putString("dep_power", tempData.power);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                // A non-null child list, even an empty one, means drilling down; null means a leaf
                // whose members are opened instead.
                subDepartments = departmentManager.getChildDepartments(enterCode, depId);

                if (subDepartments != null) {
                    // These are set before loadDepartments so that it takes the prepared children
                    // (needReload false), rebuilds the level (shouldRestore true) and prepends a
                    // "zs" row when the department has direct members.
                    departments = subDepartments;
                    currentDeptId = depId;
                    directPersonCount = memberCountManager.getMemberCount(enterCode,
                            currentDeptId);

                    // zsCount follows the child's direct member count.
                    zsCount = directPersonCount;

                    level++;

                    needReload = false;
                    shouldRestore = true;

                    loadDepartments(tempData);
                    updateTitleButtons(tempData);

                } else {
                    // A leaf opens its members with parent set to its own id; with no members, a
                    // toast is shown and the level stays as it is.
                    directPersonCount = memberCountManager.getMemberCount(enterCode, tempData.deptid);

                    if (directPersonCount == 0) {
                        toastToMessage(R.string.department_no_person);
                        return;
                    }

                    savedTitle = titleView.getCenterValue();
                    Intent intent;
                    intent = new Intent();
                    intent.setClass(this, MemberActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dep_enter_code", enterCode);
                    bundle.putString("dep_dep_id", depId);
                    bundle.putString("parent", depId);
                    bundle.putString("dep_name", tempData.deptname);
                    bundle.putString("dep_coop", tempData.coop);
                    bundle.putString("dep_power", tempData.power);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
            // Runs after every branch that did not return, including the ones that start
            // MemberActivity; savedTitle keeps the earlier title for onResume.
            titleView.setTitle(tempData.deptname);
        }

    }

    /**
     * Created with the no-argument Handler constructor while the activity is built, so it delivers
     * on that thread's looper, where the dialogs and toasts below are shown.
     */
    public class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_GO_UP:
                    String code = (String) msg.obj;
                    // An empty room id opens the dialog in mode 1 with the no_circle_or_create
                    // text; a room that ImData does not hold opens it in mode 0.
                    if (StringUtil2.isEmpty(code)) {
                        new CircleSpaceDialog(DepartmentActivity.this, getResources().getString(
                                R.string.no_circle_or_create), 1,
                                R.style.CircleSpaceDialog, code, UserSession.getInstance().getAccount())
                                .show();
                    } else {
                        if (ImData.getInstance().isGroupExists(code)) {
                            Intent intent = new Intent(
                                    DepartmentActivity.this,
                                    IMGroupMessageListActivity.class);
                            intent.putExtra("data", code);
                            DepartmentActivity.this.startActivity(intent);
                        } else {
                            new CircleSpaceDialog(DepartmentActivity.this,
                                    getResources().getString(
                                            R.string.no_exit_room), 0,
                                    R.style.CircleSpaceDialog, code, UserSession.getInstance().getAccount())
                                    .show();
                        }
                    }
                    break;
                case ACTION_CLOSE: {
                    ApiResult result = (ApiResult) msg.obj;
                    // A successful reply with an empty list means no circle was found; any other
                    // outcome shows the server message, or the dep_circle text when that message
                    // is empty.
                    if (result.isSuccess() && result.getData() instanceof List
                            && ((List<?>) result.getData()).size() == 0) {
                        // 没有找到圈子
                        toastToMessage(R.string.nofindcircle);
                    } else {
                        if (TextUtils.isEmpty(result.getMessage())) {
                            toastToMessage(R.string.dep_circle);
                        } else {
                            toastToMessage(result.getMessage());
                        }
                    }
                }
                break;
            }
        }

    }

    /**
     * Asks the server for the department-to-room relations of deptId. With success and at least
     * one relation, the relations are saved under code and the first relation's room id goes to
     * ResultHandler as ACTION_GO_UP; otherwise the whole result goes as ACTION_CLOSE.
     */
    public void checkRoomAndOpen(final String code, final String issync, final String deptId) {
        try {
            AppStatusRequest dvc = new AppStatusRequest(this,
                    new AppStatusRequest.AppStatusCallback() {

                        @Override
                        public void finish(ApiResult dc) {
                            ArrayList<DepRoomRelationData> relations = (ArrayList<DepRoomRelationData>) dc
                                    .getData();
                            if (dc.isSuccess() && relations != null
                                    && relations.size() > 0) {
                                String roomId;
                                // Saving first lets the next right-button tap find the room id
                                // through roomManager without a request.
                                roomManager.saveRelations(relations, code, false);
                                if (relations.size() > 0) {
                                    roomId = relations.get(0).roomid;
                                } else {
                                    roomId = "";
                                }
                                resultHandler.obtainMessage(ACTION_GO_UP, roomId)
                                        .sendToTarget();
                            } else {
                                resultHandler.obtainMessage(ACTION_CLOSE, dc)
                                        .sendToTarget();
                            }
                        }
                    });
            dvc.queryDepRoomRelation(code, UserSession.getInstance().getAccount(), issync, deptId);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Shows the current level in three stages: an optional query, an optional rebuild of the
     * cached row list, and binding that cached list to the adapter. data supplies the power copied
     * onto the "zs" row and may be null.
     */
    public void loadDepartments(DepartmentData data) {
        if (needReload) {
            if (departmentManager == null)
                departmentManager = new DepartmentDao(UserSession.getInstance().getDbAccount());

            if (memberCountManager == null)
                memberCountManager = new MemberDao(UserSession.getInstance().getDbAccount());

            if (!TextUtils.isEmpty(enterCode)) {
                // Skipped when enterCode is empty, leaving departments and zsCount as they were.
                departments = departmentManager.getDepartments(enterCode, currentDeptId);
                zsCount = memberCountManager.getMemberCount(enterCode, currentDeptId);
            }
        }

        if (shouldRestore) {
            // With direct members, the list becomes a "zs" row for currentDeptId followed by the
            // child departments. Example: zsCount 3 and children [A, B] give [zs (count "3"), A,
            // B].
            if (zsCount > 0) {
                levelDeptIds.put(level + "", currentDeptId);
                allMembersItem = new DepartmentData();
                allMembersItem.deptid = levelDeptIds.get(level + "");
                allMembersItem.deptname = "zs";
                allMembersItem.enter_code = enterCode;
                allMembersItem.count = zsCount + "";
                if (data != null) {
                    allMembersItem.power = data.power;
                }

                displayList = new ArrayList<DepartmentData>();
                displayList.add(allMembersItem);

                if (departments != null && departments.size() > 0) {
                    displayList.addAll(departments);
                } else {
                    Intent intent;
                    intent = new Intent();
                    intent.setClass(this, MemberActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dep_enter_code", enterCode);
                    bundle.putString("dep_dep_id", currentDeptId);
                    bundle.putString("parent", currentDeptId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
            } else {
                // Without direct members, the child list itself is cached, so displayList shares
                // that object.
                if (departments != null) {
                    displayList = departments;
                    levelDeptIds.put(level + "", currentDeptId);
                }
            }

            if (displayList != null) {
                levelData.put(level + "", displayList);
            }
        }

        // needReload is reset here so the next call queries again unless onItemClick clears it.
        if (levelData != null && levelData.size() > 0) {
            needReload = true;
            if (adapterItems == null) {
                adapterItems = new ArrayList<DepartmentData>();
            } else {
                adapterItems.clear();
            }

            ArrayList<DepartmentData> list = (ArrayList<DepartmentData>) levelData
                    .get(level + "");
            if (list != null && list.size() >= 1) {
                DepartmentData tempData = list.get(0);

                // The "zs" row is hidden when a fresh count for its department is zero and other
                // rows exist; skipFirstItem records this for onItemClick. A list holding only a
                // zero-count "zs" row shows nothing, with skipFirstItem false.
                if (("zs").equals(tempData.deptname)) {
                    memberCountManager = new MemberDao(UserSession.getInstance().getDbAccount());
                    directPersonCount = memberCountManager.getMemberCount(enterCode, tempData.deptid);

                    if (directPersonCount == 0) {
                        if (list.size() > 1) {
                            for (int i = 1; i < list.size(); i++) {
                                adapterItems.add(list.get(i));
                                skipFirstItem = true;
                            }
                        } else {
                            skipFirstItem = false;
                        }
                    } else {
                        adapterItems.addAll(list);
                        skipFirstItem = false;
                    }
                } else {
                    adapterItems.addAll(list);
                    skipFirstItem = false;
                }
            } else {
                skipFirstItem = false;
            }

            // The adapter is created once over adapterItems; later calls only notify it, which
            // relies on adapterItems staying the same object.
            if (adapter == null) {
                adapter = new DepartmentAdapter(this, adapterItems);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

    }

    private void initTitlePopup() {
        // Position order matters to popupItemClickListener: entry 0 climbs one level and entry 1
        // closes the organization view.
        ArrayList<TitleTopCenterData> items = new ArrayList<TitleTopCenterData>();
        TitleTopCenterData data = new TitleTopCenterData();
        data.name = getResources().getString(R.string.org_go_up);
        items.add(data);

        TitleTopCenterData onconData = new TitleTopCenterData();
        onconData.name = getResources().getString(R.string.tab_organization);
        items.add(onconData);

        // Without this flag titlePopup stays null, and tapping the title center does nothing.
        if (ConfigConstants.ORG_TITLE_MENU_ENABLED) {
            titlePopup = new TitleMenuPopup(this);
            titlePopup.setItems(items);

            ImageView imageView = findViewById(R.id.common_title_IV_center);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.new_dot);
            titlePopup.setOnItemClickListener(popupItemClickListener);
        }
    }

    public AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1,
                                int position, long myid) {
            switch (position) {
                case 0:
                    go_back();
                    break;
                case 1:
                    clear();
                    finish();
                    break;
            }
            // titlePopup is non-null here because this listener is attached only to an existing
            // popup.
            titlePopup.dismiss();
        }

    };

    private void updateRightButton() {
        // This only ever shows the invite icon; nothing here hides it again.
        if (AccountController.hasInviteUrl()) {
            titleView.setRight2Img(R.drawable.ic_add_contact_depandmem);
        }
    }

    /**
     * At the root, or when the department could not be loaded, the close-team icon is shown to
     * team managers. Below
     * the root, the right buttons depend on the department's power value.
     */
    private void updateTitleButtons(DepartmentData tempData1) {
        if ("0".equals(currentDeptId)
                || tempData1 == null) {//根目录
            updateRightButton();
            if (MyApplication.getInstance().preferences.isManageTeam()) {
                titleView.setRightImg(R.drawable.ic_close_team);
            } else {
                titleView.setRightImgVisible(false);
            }
        } else {
            // For a department whose power passes isMPower, the right image becomes the add-circle
            // icon when circle spaces are enabled, and is hidden otherwise.
            if (DepartmentData.isMPower(tempData1.power)) {
                updateRightButton();
                if (ConfigConstants.CIRCLE_SPACE_ENABLED) {
                    titleView.setRightImg(R.drawable.ic_add_circle_space);
                } else {
                    titleView.setRightImgVisible(false);
                }
                //go to new func guied
                if (AppGuideManager.getInstance().needShowGuide()) {
                    // The guide flag is cleared before launching, so the guide screen opens only
                    // once.
                    AppGuideManager.getInstance().setNeedShowGuide(false);
                    Intent intent = new Intent(this, NewFuncGuideActivity.class);
                    intent.putExtra("from", 1);
                    startActivity(intent);
                }
            } else {
                titleView.setRightValue2Visible(false);
                titleView.setRightImgVisible(false);
            }
        }
    }
}
