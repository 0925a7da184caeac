/*
 * Shows the IM conversation list, filtered by a selectable category, along with banners for
 * connection warnings, an ongoing call, a create-group tip and a prompt for users without an
 * enterprise account. Most listener callbacks only call requestRefresh, which sets a static flag.
 * A background ConnectionThread polls that flag every two seconds and posts msgLoadList to
 * MessageHandler, so loadThreadList rebuilds, sorts and redraws threadList on the handler's
 * thread. onCreate registers the listeners, onCreateView inflates the view once and starts the
 * polling thread, onResume checks login and loads, and onDestroy stops the thread and unregisters
 * everything. A separate weekly check can prune old messages and files through ClearCacheTask,
 * either directly or after asking the user in a dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.activity.IMListFragmentActivity;
import com.ralreno.oncon.activity.OrganizationFragmentActivity;
import com.ralreno.oncon.activity.RetainMsgActivity;
import com.ralreno.oncon.activity.friendcircle.FriendCircleEntryBar_Mini;
import com.ralreno.oncon.api.SIXmppConnectionListener;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.api.SIXmppIntercomManageListener;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppSendMessageListener;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.oncon.app.im.ui.ContactSearchActivity;
import com.ralreno.oncon.app.im.ui.IMBatchMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMListEmptyView;
import com.ralreno.oncon.app.im.ui.IMListMsgCatView;
import com.ralreno.oncon.app.im.ui.IMListView;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMSysMessageListActivity;
import com.ralreno.oncon.app.im.ui.common.IMMessageIncallStatusBar;
import com.ralreno.oncon.app.search.MainSearchActivity;
import com.ralreno.oncon.app.team.NoEnterAccountPromptView;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.PublicAccountData;
import com.ralreno.oncon.widget.CustomWebTitleView;
import com.ralreno.oncon.widget.SearchBar4Show;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;

public class IMThreadListFragment extends BaseFragment implements View.OnCreateContextMenuListener, SIXmppConnectionListener, SIXmppIntercomManageListener, SIXmppGroupManagerListener, ImData.DataChangeListener, AdapterView.OnItemClickListener, PhotoUploadListener, ThreadListListener, SIXmppSendMessageListener, NotiListener, ConfListener, TabSwitchListener, CallStateManager.StateListener, TitleClickListener, NotiListener2 {
    /**
     * The "what" codes that MessageHandler switches on are a mix of instance and static constants.
     * msgConnectionInit and msgConnectionSync both lead to updateWarningVisibility with the
     * connection's current status.
     */
    private final int msgConnectionInit = 1;
    private final int msgConnectionSync = 2;
    /**
     * Written only by ConnectionThread. Each idle pass resets it, so the one-second gap is
     * measured from the most recent idle check or load.
     */
    private long lastUpdateTime = System.currentTimeMillis();
    /**
     * Replaced in onCreateView only when null or TERMINATED. onDestroy interrupts it after setting
     * threadStopped.
     */
    private Thread refreshThread = null;
    /**
     * Holds the last known orientation so onConfigurationChanged can tell a real rotation from
     * other configuration changes.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private IMListView threadListView = null;
    private IMListEmptyView emptyView = null;
    /**
     * The same list instance goes to threadListView.setData and to the adapter. loadThreadList
     * therefore clears and refills it in place and then notifies; assigning a new list here would
     * leave both views holding the old one.
     */
    private ArrayList<ChatKind> threadList = new ArrayList<ChatKind>();
    private ThreadListAdapter adapter;
    private LinearLayout warningLayout;
    private RelativeLayout createGroupTip;
    /**
     * Passed to AppUser.sortThreads on every reload.
     */
    private SortOrder sortOrder = new SortOrder();
    private BottomBarHelper sessionLoader;
    private AppDataManager sessionHelper = null;
    private String imNickName = "";
    private View rootView;
    private AlertDialog clearCacheDialog;
    private FriendCircleEntryBar_Mini friendCircleEntryBar;

    private IMListMsgCatView categoryFloatView;
    private List<ThreadCategory> categories;
    private ThreadDataManager dataManager;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs the
     * fragment. Every view update posted from background threads in this class arrives through it.
     */
    private MessageHandler messageHandler = new MessageHandler();
    private SearchBar4Show searchBar;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            dataManager.refresh();
        }
    };
    private MenuPopup popupMenu;
    private List<PopupMenuItem> popupMenuItems;
    private FrameLayout topLayout;
    /**
     * Lets only one loadThreadList run at a time. A call that arrives while a load is in progress
     * is dropped, not queued.
     */
    private AtomicBoolean loadingFlag = new AtomicBoolean(false);
    private NoEnterAccountPromptView noEnterAccountPrompt;
    /**
     * Stops showNoEnterAccountPromptView from running again while it is already running. A nested
     * call returns without doing anything.
     */
    private AtomicBoolean promptShowing = new AtomicBoolean(false);
    /**
     * Allows at most one summary thread from fetchMessageSummary at a time. The thread releases
     * the flag in its finally block.
     */
    private AtomicBoolean refreshingFlag = new AtomicBoolean(false);
    private IMMessageIncallStatusBar incallStatusBar;
    private Activity hostActivity;
    private CoreListenerStub coreListener;

    /**
     * Static, so it is shared by every instance of this fragment. Here it only guards the
     * double-checked creation in getPopupMenu.
     */
    private static final Object classLock = new Object();

    /**
     * Matches the platform's time-zone-changed broadcast action. The receiver compares incoming
     * intents against it.
     */
    public static final String timezoneAction = "android.intent.action.TIMEZONE_CHANGED";

    public static final int msgUnreadReady = 2003;
    public static final int msgCallState = 4001;
    public static final int msgShowClearDialog = 5001;

    /**
     * Registered in onCreate and removed in onDestroy. It ignores keysMap, so any change reloads
     * the whole list.
     */
    ImData.ThreadDataListener dataChangeListener = new ImData.ThreadDataListener() {
        @Override
        public void onThreadDataChanged(Map<String, GroupType> keysMap) {
            requestRefresh();
        }
    };

    /**
     * Static, so a request from any instance is seen by every running ConnectionThread. The first
     * thread that handles it clears it.
     */
    private static AtomicBoolean refreshPending = new AtomicBoolean(false);
    /**
     * Set only by onClearThread. The refresh loop consumes it after a load and sends one
     * ONCON_IM_RECVNEWMSG broadcast.
     */
    private static AtomicBoolean msgPending = new AtomicBoolean(false);
    private static final int msgNone = 0;
    private static final int msgFirst = 1;

    private static final int msgConnectionCheck = 2;

    private final int msgCheckLogin = 4;
    private final int msgShowDialog = 5;
    private final int msgLoadList = 6;
    private static final int msgLoadThreads = 6001;

    /**
     * The loop condition of ConnectionThread. onCreateView sets it to false before starting the
     * thread, and onDestroy sets it to true.
     */
    private boolean threadStopped = false;

    private LinkManFriendManager linkManListHelper;

    /**
     * Builds the add menu lazily, using a double-checked null test under classLock. The item list
     * is fixed at creation: create group, scan, and conference only when ENABLE_CONF is set. The
     * listener matches the key strings "CreateGroup", "Scan" and "Conf"; a key that matches none
     * of them does nothing.
     */
    private MenuPopup getPopupMenu() {
        if (popupMenu == null) {
            synchronized (classLock) {
                if (popupMenu == null) {
                    popupMenu = new MenuPopup(hostActivity);
                    popupMenuItems = new ArrayList<PopupMenuItem>();

                    popupMenuItems.add(PopupMenuItem.createGroup());
                    popupMenuItems.add(PopupMenuItem.scan());
                    if (ConfigConstants.ENABLE_CONF) {
                        popupMenuItems.add(PopupMenuItem.conf());
                    }

                    popupMenu.setItems(popupMenuItems);
                    popupMenu.menuItemListener = new MenuPopup.MenuItemListener() {
                        @Override
                        public void onItemSelected(String key) {

                            if (TextUtils.equals("CreateGroup", key)) {

                                Intent intent = new Intent(getActivity(), ContactMsgCenterActivity2.class);
                                intent.putExtra("launch", 2);
                                startActivity(intent);
                            } else if (TextUtils.equals("Scan", key)) {
                                DeviceInfo.startScan(hostActivity);
                            } else if (ConfigConstants.ENABLE_CONF && TextUtils.equals("Conf", key)) {
                                Intent intent2 = new Intent("com.ralreno.oncon.conf.enter");
                                // Limits the implicit action intent to this app's own package, so
                                // only this app's components can resolve it.
                                intent2.setPackage(hostActivity.getPackageName());
                                startActivity(intent2);
                            }
                        }
                    };

                    popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Pairs with the mTitleView.onMenuShow call in onClick, so the title
                            // resets its menu state however the popup closes.
                            mTitleView.onMenuDismiss();
                        }
                    });
                }
            }
        }
        return popupMenu;
    }

    /**
     * Runs on a new thread because it reads session storage and counts messages. The first run
     * only stores the current time. Later runs act once more than 604800000 ms (seven days) have
     * passed. For example, if the stored time is T, a check at T plus 8 days (691200000 ms) fires,
     * while a check at T plus 6 days does nothing.
     */
    private void checkCacheExpiry() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                String clearCacheTime = UserSession.getInstance().getClearCacheTime();
                String clearCacheType = UserSession.getInstance().getClearCacheType();
                long currentTime = System.currentTimeMillis();
                // An empty stored time counts as 0, which leads to the first-run branch. A stored
                // value that is not numeric makes Long.valueOf throw on this worker thread, so
                // nothing is updated.
                Long save = TextUtils.isEmpty(clearCacheTime) ? 0 : Long.valueOf(clearCacheTime);

                if (save == 0) {
                    UserSession.getInstance().setClearCacheTime(String.valueOf(currentTime));
                } else if ((currentTime - save) > 604800000) { // one week
                    // The timestamp is reset before any cleanup, so the next check is a full week
                    // later whichever branch runs.
                    UserSession.getInstance().setClearCacheTime(String.valueOf(currentTime));
                    // The dialog appears only when there are strictly more than 10000 messages.
                    // Exactly 10000 takes the automatic path below.
                    if (10000 < ImData.getInstance().getTotalMsgCount()) {
                        messageHandler.sendEmptyMessage(msgShowClearDialog);
                    } else {
                        // Passes the stored clear type to the handler, which starts ClearCacheTask
                        // only for "1" or "3". Any other value, including empty, leads to no
                        // cleanup.
                        messageHandler.obtainMessage(msgLoadThreads, clearCacheType).sendToTarget();
                    }
                }
            }
        }).start();
    }

    /**
     * Polls every 2000 ms and posts a reload when a refresh is pending and at least 1000 ms have
     * passed since lastUpdateTime. Because idle passes reset that time, a request is usually
     * served on the next wake. For example, a request made 0.5 s after a wake at t=0 is loaded at
     * t=2 s. Any number of requests within one sleep collapse into a single load.
     */
    private class ConnectionThread extends Thread {
        @Override
        public void run() {
            while (!threadStopped) {
                if (refreshPending.get()) {
                    if (System.currentTimeMillis() - lastUpdateTime >= 1000) {
                        lastUpdateTime = System.currentTimeMillis();
                        // The flag is cleared before the iterator is built, so a request that
                        // arrives during this load sets it again and is served on a later pass.
                        refreshPending.set(false);
                        try {
                            // The iterator is created here but walked on the handler's thread
                            // inside loadThreadList.
                            Iterator<ChatKind> iterator = ImData.getInstance().getThreadMap().values().iterator();
                            messageHandler.obtainMessage(msgLoadList, iterator).sendToTarget();
                        } catch (Throwable ex) {
                            Log.error(ex);
                        }
                        // The broadcast goes out only after a thread-clear event, and only once
                        // per load pass.
                        if (msgPending.get()) {
                            Intent intent = new Intent("ONCON_IM_RECVNEWMSG");
                            AppSessionManager.sendPackageBroadcast(MyApplication.getInstance(), intent);


                            msgPending.set(false);
                        }
                    }
                } else {
                    lastUpdateTime = System.currentTimeMillis();
                }

                try {
                    // An interrupt from onDestroy ends the sleep early. The exception is swallowed
                    // and the loop then re-reads threadStopped.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {

                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hostActivity = getActivity();

        sessionLoader = new BottomBarHelper(getActivity());
        linkManListHelper = new LinkManFriendManager(getActivity());
        sessionHelper = new AppDataManager(getActivity());
        ImManager.getInstance().getConnection().addConnectionListener(this);
        Log.d("addOnDataChangeListener:" + this);
        ImData.getInstance().addDataChangeListener(this);
        ImData.getInstance().addThreadDataListener(dataChangeListener);
        ImManager.getInstance().getConnection().addSendMessageListener(this);
        ConfManager.addConfListener(this);

        MyApplication.getInstance().addListener("LISTENER_CONTACT_PHOTO_UPLOAD", this);
        MyApplication.getInstance().addListener("LISTENER_PUBLIC_ACCOUNT_SYN", this);
        MyApplication.getInstance().addListener("LISTENER_FC_NOTI", this);
        MyApplication.getInstance().addListener("LISTENER_APP_NOTI", this);
        MyApplication.getInstance().addListener("LISTENER_SYNC_ENTER_CONTACTS", this);
        MyApplication.getInstance().addListener("LISTENER_IM_LIVE_OP", this);

        // The same flag guards the removal in onDestroy, so registration and removal stay matched.
        if (ConfigConstants.ENABLE_CALL_STATE) {
            CallStateManager.addStateListener(this);
        }

        // Registered on the activity context and unregistered in onDestroy.
        registerTimezoneReceiver();

        handleEncryptInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.app_im_thread_list, container, false);
            bindViews(rootView);
            bindListeners();
            applyMessageSetting();
            checkCacheExpiry();

            try {
                // A new thread is created when there is none or the old one has TERMINATED. A
                // thread in the NEW state is started as it is. Starting a thread twice throws
                // IllegalThreadStateException, which the catch below prints.
                if (refreshThread == null || refreshThread.getState() == Thread.State.TERMINATED) {
                    refreshThread = new ConnectionThread();
                    threadStopped = false;
                    refreshThread.start();
                } else if (!refreshThread.isAlive()) {
                    threadStopped = false;
                    refreshThread.start();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Installs callbacks that do nothing. onDestroy sets this field back to null.
            ImManager.getInstance().callbackListener = new ImCallback.Listener() {

                @Override
                public void onDone() {
                }

                @Override
                public void onMessages(HashMap<String, SIXmppMessage> incomingMessages) {
                }
            };
        }

        if (getActivity().getIntent() != null) {
            Intent intent = getActivity().getIntent();
            // The back icon appears only when the launching intent asks for it. This pairs with
            // the left-button branch in onClick that finishes IMListFragmentActivity.
            if (intent.getBooleanExtra("needBack", false)) {
                mTitleView.setLeftViewOfLeftLL(R.drawable.ic_back);
            }
        }

        // Read on every view creation, so the comparison in onConfigurationChanged starts from the
        // current orientation.
        orientation = getResources().getConfiguration().orientation;
        return rootView;
    }

    /**
     * Sends title, warning and tip clicks to onClick. The call-core listener turns every call
     * state change into msgCallState, so refreshCallStatus runs on the handler's thread.
     */
    private void bindListeners() {
        rootView.findViewById(R.id.yxTitle_Right_LL_RLRight).setOnClickListener(this);
        rootView.findViewById(R.id.yxTitle_Right_LL_RLCenter).setOnClickListener(this);
        rootView.findViewById(R.id.yxTitle_Left_LL_RL).setOnClickListener(this);
        rootView.findViewById(R.id.yxTitle_Center_Txt).setOnClickListener(this);
        rootView.findViewById(R.id.im_thread_list__Layout_warning).setOnClickListener(this);
        createGroupTip.setOnClickListener(this);
        coreListener = new CoreListenerStub() {
            @Override
            public void onCallStateChanged(Core lc, Call call, Call.State state, String message) {
                messageHandler.sendEmptyMessage(msgCallState);
            }
        };
        CallManager.addCoreListener(coreListener);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.yxTitle_Right_LL_RLRight) {

            if (AppUtils.isFastClick()) return;

            // With SHOW_ADD_MENU set, the button toggles the popup. Otherwise it opens the same
            // create-group screen as the popup's CreateGroup entry.
            if (ConfigConstants.SHOW_ADD_MENU) {
                if (getPopupMenu().isShowing()) {
                    getPopupMenu().dismiss();
                } else {
                    getPopupMenu().show(v);
                    mTitleView.onMenuShow();
                }
            } else {

                Intent intent = new Intent(getActivity(), ContactMsgCenterActivity2.class);
                intent.putExtra("launch", 2);
                startActivity(intent);
            }
        } else if (id == R.id.yxTitle_Right_LL_RLCenter) {
            onClickEvent(AppTypes.styleTwo);
        } else if (id == R.id.yxTitle_Left_LL_RL) {

            Activity activity = getActivity();

            // Finishes the host when it is IMListFragmentActivity. In the main activity it hands
            // the click to onClickEvent, and in any other host it does nothing.
            if (activity instanceof IMListFragmentActivity) {
                activity.finish();
            } else if (AppSessionManager.isMainActivity(activity)) {
                onClickEvent(AppTypes.positionLeft);
            }
        } else if (id == R.id.yxTitle_Center_Txt) {
            TitleUtil.setTitleClicked(true);
        } else if (id == R.id.im_thread_list__Layout_warning) {
            if (AppUtils.isFastClick()) return;
            // 点击提示，重连IM登录
            if (!StringUtil2.isEmpty(UserSession.getInstance().getAccount())) {
                if (StringUtil2.isEmpty(ImManager.getInstance().getCurrentAccount().getUsername())) {
                    ImManager.getInstance().prepareLogin();
                }
                MessageNotifier.getInstance();
                ImData.getInstance();
                ImSessionHelper.getInstance();
                ImManager.getInstance().reconnect();
            }
            // Sent even when the session has no account, so the warning bar always shows the
            // latest connection status after a tap.
            messageHandler.sendEmptyMessage(msgConnectionInit);
        } else if (id == R.id.im_create_group_tip) {
            createGroupTip.setVisibility(View.GONE);

            // Clears the flag so the tip does not return; the four-second timer in bindViews does
            // the same.
            MyApplication.getInstance().settings.setCreateGroup((Boolean) false);
        }
    }


    /**
     * The search bar only shows a hint. Tapping it opens a separate search screen instead of
     * accepting text here.
     */
    private void initSearchBar() {


        searchBar = threadListView.searchBar;
        searchBar.inputView.setVisibility(View.GONE);
        searchBar.hintView.setVisibility(View.VISIBLE);
        searchBar.hintView.setText(getString(R.string.app_search_main_memo));
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openSearch();
            }
        });
    }

    private void registerTimezoneReceiver() {
        IntentFilter filter = new IntentFilter(timezoneAction);
        getActivity().registerReceiver(timezoneReceiver, filter);
    }

    private BroadcastReceiver timezoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (timezoneAction.equals(intent.getAction())) {
                requestRefresh();
            }
        }
    };

    /**
     * Only sets the shared flag, so it can be called from any thread. The actual reload happens on
     * ConnectionThread's next pass, within about two seconds.
     */
    private void requestRefresh() {
        refreshPending.set(true);
    }

    /**
     * Starts an app-center refresh only when the stored enter code is non-empty and not "9999".
     */
    private void applyMessageSetting() {
        String as = MyApplication.getInstance().settings.getEnterCode();
        if (!TextUtils.isEmpty(as) && !as.equals("9999")) {
            AppCenterRefresher.refresh();
        }
    }

    /**
     * Reads the "encryptInfo" extra from the host's intent and passes it to handleQrCode only when
     * it is non-empty.
     */
    private void handleEncryptInfo() {
        String sipInfo = "";

        if (getActivity().getIntent().hasExtra("encryptInfo")) {
            sipInfo = getActivity().getIntent().getStringExtra("encryptInfo");
        }

        if (!TextUtils.isEmpty(sipInfo)) {
            AppSessionManager.handleQrCode(sipInfo);
        }
    }

    /**
     * Looks up the views and connects them. threadListView must be assigned before initSearchBar,
     * which reads its searchBar. categories must be set before any loadThreadList, which indexes
     * into it. The connection status, call state and clear-cache dialog are prepared here as well.
     */
    private void bindViews(View v) {

        topLayout = (FrameLayout) v.findViewById(R.id.topLayout);
        mTitleView = (CustomWebTitleView) v.findViewById(R.id.im_thread_list__layout_title);

        mTitleView.setRightViewOfRightLL(R.drawable.ic_add_contact);

        // Unless the title is fixed, it comes from the "message" preference and falls back to
        // R.string.message when that preference is empty.
        if (!AppSessionManager.isTitleFixed()) {
            String titleString = PrefUtil.getString(hostActivity, "message");
            titleString = TextUtils.isEmpty(titleString) ? getString(R.string.message) : titleString;
            mTitleView.setYxTitleCenterTxt(titleString);
        }
        if (ConfigConstants.SHOW_ORG_ENTRY) {
            mTitleView.setCenterViewOfRightLL(R.drawable.ic_im_thread_contactor);
            mTitleView.rightCenterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent orgIntent = new Intent(hostActivity, OrganizationFragmentActivity.class);
                    startActivity(orgIntent);
                }
            });
        }

        emptyView = (IMListEmptyView) v.findViewById(R.id.im_thread_empty);
        threadListView = (IMListView) v.findViewById(R.id.im_thread_list_DLL);

        threadListView.titleView = mTitleView;

        this.threadListView.setData(threadList);
        threadListView.setOnCreateContextMenuListener(this);
        threadListView.setOnItemClickListener(this);
        threadListView.setOnRefreshListener(new IMListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                threadListView.stopRefresh();
            }
        });

        adapter = new ThreadListAdapter(getActivity(), threadList);

        threadListView.setAdapter(adapter);

        // The empty-view text starts from the category at index 0, so this code needs at least one
        // category. An empty list throws here.
        categories = ThreadCategory.from(ImData.getInstance().getMsgCategories());

        threadListView.setCategorys(categories);

        emptyView.setEmptyDesc(categories.get(0).desc);

        // On selection, the code updates the float bar's index and shows the indicators only for
        // the default category. It then reloads from a fresh iterator by passing null, and
        // switches the empty-view text to the chosen category.
        threadListView.categoryView.onCategorySelectListener = new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                threadListView.floatCategoryView.selectedIndex = position;
                threadListView.headerCategoryView.indicator.setVisibility(position == ThreadCategory.defaultIndex(categories) ? View.VISIBLE : View.GONE);
                threadListView.listCategoryView.indicator.setVisibility(position != ThreadCategory.defaultIndex(categories) ? View.GONE : View.VISIBLE);

                loadThreadList(null);
                emptyView.setEmptyDesc(categories.get(position).desc);
            }
        };

        threadListView.listCategoryView.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // 悬浮的分类栏跟随列表中的分类栏同步滚动
                if (null != categoryFloatView) {

                    categoryFloatView.recyclerView.scrollBy(dx, dy);
                }
            }
        });

        categoryFloatView = (IMListMsgCatView) v.findViewById(R.id.msg_category_float);

        threadListView.setMsgCatFloatV(categoryFloatView);

        warningLayout = (LinearLayout) v.findViewById(R.id.im_thread_list__Layout_warning);

        threadListView.warningLayout = warningLayout;

        initSearchBar();

        // Registered when the view is built; onDestroy removes them.
        ImManager.getInstance().getGroupManager().addGroupManagerListener(this);
        ImManager.getInstance().getConnection().addIntercomManageListener(this);

        // Sets the warning bar from the current connection status as soon as the views exist.
        this.messageHandler.sendEmptyMessage(msgConnectionSync);


        // Built once and reused. Clean shows a progress dialog and runs ClearCacheTask with "3",
        // which keeps messages younger than the long retention time; ClearCacheTask.onPostExecute
        // hides the progress dialog. Setting opens the retention screen, and Cancel only
        // dismisses.
        clearCacheDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.retain_msg).setMessage(R.string.garbage_much).setPositiveButton(R.string.clean, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ((FragmentBaseActivity) getActivity()).showProgressDialog(R.string.wait, false);
                new ClearCacheTask().execute("3");
            }
        }).setNeutralButton(R.string.setting, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), RetainMsgActivity.class);
                getActivity().startActivity(intent);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearCacheDialog.dismiss();
            }
        }).create();

        createGroupTip = (RelativeLayout) v.findViewById(R.id.im_create_group_tip);
        // Shown only while the settings flag is set. With an immersive status bar the tip moves
        // down by the status bar height. After 4000 ms it hides and clears the flag, the same as
        // tapping it.
        if (MyApplication.getInstance().settings.isCreateGroup()) {
            if (ConfigConstants.IMMERSIVE_STATUS_BAR) {
                FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) createGroupTip.getLayoutParams();
                lParams.topMargin += DeviceInfo.getStatusBarHeight(hostActivity);
            }
            createGroupTip.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    createGroupTip.setVisibility(View.GONE);
                    MyApplication.getInstance().settings.setCreateGroup((Boolean) false);
                }
            }, 4000);
        }

        incallStatusBar = (IMMessageIncallStatusBar) v.findViewById(R.id.incallstatusbar);

        threadListView.incallStatusBar = incallStatusBar;

        // Sets the call banner to match any call that is already in progress.
        messageHandler.sendEmptyMessage(msgCallState);

        // 朋友圈、同事圈入口
        friendCircleEntryBar = (FriendCircleEntryBar_Mini) v.findViewById(R.id.im_thread_list__layout_title_fc_entry);

        // 皮肤设置
        initSkinParser();

        setTitleSkinEnable();
    }


    /**
     * Maps a status code to the warning bar. -1 shows the bar only when there is no network, 1
     * shows it, and 0 and 2 hide it. Any other value leaves the bar as it is. Nothing happens
     * before warningLayout exists or while the fragment is not added, and any exception is logged.
     */
    private void updateWarningVisibility(int status) {
        try {
            boolean isNetWork = NetworkUtils2.isNetworkAvailable(hostActivity);
            if (warningLayout == null) {
                return;
            }
            if (isAdded()) {
                switch (status) {
                    case -1:
                        if (!isNetWork) {
                            warningLayout.setVisibility(View.VISIBLE);
                        } else {
                            warningLayout.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        warningLayout.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        warningLayout.setVisibility(View.GONE);
                        break;
                    case 0:
                        warningLayout.setVisibility(View.GONE);
                        break;
                }
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Every view update from background threads and timers in this class comes through here.
     */
    public class MessageHandler extends Handler {
        public MessageHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case msgConnectionInit:
                    updateWarningVisibility(ImManager.getInstance().getConnection().getConnectionStatus());
                    break;
                case msgConnectionSync:
                    updateWarningVisibility(ImManager.getInstance().getConnection().getConnectionStatus());
                    break;
                // Runs the same login attempt as a tap on the warning bar. It then refreshes the
                // warning after 0 ms when online or 2000 ms when offline, which gives the
                // connection time to change. Nothing happens when the session has no account.
                case msgCheckLogin:
                    if (!StringUtil2.isEmpty(UserSession.getInstance().getAccount())) {
                        if (StringUtil2.isEmpty(ImManager.getInstance().getCurrentAccount().getUsername())) {
                            ImManager.getInstance().prepareLogin();
                        }
                        MessageNotifier.getInstance();
                        ImData.getInstance();
                        ImSessionHelper.getInstance();
                        ImManager.getInstance().reconnect();
                        boolean isNetWork = NetworkUtils2.isNetworkAvailable(hostActivity);
                        messageHandler.sendEmptyMessageDelayed(msgConnectionInit, isNetWork ? 0 : 2 * 1000);
                    }
                    break;
                case msgShowDialog:
                    doNothing();
                    break;
                case msgUnreadReady:
                    // The object comes from fetchMessageSummary. A null or non-NotiEvent value
                    // shows empty content.
                    if (msg.obj instanceof NotiEvent) {
                        friendCircleEntryBar.updateNoti(false, ((NotiEvent) msg.obj).content);
                    } else {
                        friendCircleEntryBar.updateNoti(false, "");
                    }

                    break;
                case msgCallState:
                    refreshCallStatus();
                    break;
                case msgShowClearDialog:
                    showDialog(clearCacheDialog);
                    break;
                case msgLoadList:
                    // The iterator comes from ConnectionThread.
                    loadThreadList((Iterator<ChatKind>) msg.obj);
                    break;
                case msgLoadThreads:
                    String type = (String) msg.obj;
                    // Only "1" and "3" start a cleanup; any other value does nothing.
                    if (!TextUtils.isEmpty(type)) {
                        if (!TextUtils.isEmpty(type)) {
                            if ("1".equals(type)) {
                                new ClearCacheTask().execute("1");
                            } else if ("3".equals(type)) {
                                new ClearCacheTask().execute("3");
                            }
                        } else {
                            new ClearCacheTask().execute("3");
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Deletes messages and files on a background thread by type. "1" keeps items younger than the
     * short retention time, "3" keeps those younger than the long retention time, and anything
     * else clears all messages and deletes the directories completely. It also clears
     * notifications and closes open chat screens so none of them shows deleted messages. Any error
     * is printed and the result is always "".
     */
    public class ClearCacheTask extends AsyncTask<String, Integer, String> {
        public String type = "";

        @Override
        public String doInBackground(String... params) {
            type = params[0];
            try {
                if ("1".equals(type)) {
                    ImData.getInstance().deleteMessagesByTime(RetainTimeUtil.getShortRetainTime());
                } else if ("3".equals(type)) {
                    ImData.getInstance().deleteMessagesByTime(RetainTimeUtil.getLongRetainTime());
                } else {
                    ImData.getInstance().clearAll();
                }
                MessageNotifier.getInstance().clearAll();
                MyApplication.getInstance().activityManager.finishActivity(IMMessageListActivity.class);
                MyApplication.getInstance().activityManager.finishActivity(IMGroupMessageListActivity.class);
                MyApplication.getInstance().activityManager.finishActivity(IMBatchMessageListActivity.class);
                MyApplication.getInstance().activityManager.finishActivity(IMSysMessageListActivity.class);
                String rootPath;
                // "mounted" is the platform's MEDIA_MOUNTED state. Without external storage, the
                // "oncon" folder under the app's internal files directory is used.
                if (!Environment.getExternalStorageState().equals("mounted")) {
                    rootPath = getActivity().getFilesDir().getAbsolutePath() + File.separator + "oncon"
                            + File.separator;
                } else {
                    rootPath = PathUtil.getRootPath();
                }
                if ("1".equals(type)) {
                    File cacheFile = new File(ClickGuard.downloadPath);
                    if (cacheFile.exists()) {
                        FileUtil.deleteOlderThan(cacheFile, Long.valueOf(RetainTimeUtil.getShortRetainTime()).longValue());
                    }
                    File tempFile = new File(ClickGuard.cachePath);
                    if (tempFile.exists()) {
                        FileUtil.deleteOlderThan(tempFile, Long.valueOf(RetainTimeUtil.getShortRetainTime()).longValue());
                    }
                    File rootFile = new File(rootPath);
                    if (rootFile.exists()) {
                        FileUtil.deleteOlderThan(rootFile, Long.valueOf(RetainTimeUtil.getShortRetainTime()).longValue());
                    }
                } else if ("3".equals(type)) {
                    File cacheFile = new File(ClickGuard.downloadPath);
                    if (cacheFile.exists()) {
                        FileUtil.deleteOlderThan(cacheFile, Long.valueOf(RetainTimeUtil.getLongRetainTime()).longValue());
                    }
                    File tempFile = new File(ClickGuard.cachePath);
                    if (tempFile.exists()) {
                        FileUtil.deleteOlderThan(tempFile, Long.valueOf(RetainTimeUtil.getLongRetainTime()).longValue());
                    }
                    File rootFile = new File(rootPath);
                    if (rootFile.exists()) {
                        FileUtil.deleteOlderThan(rootFile, Long.valueOf(RetainTimeUtil.getLongRetainTime()).longValue());
                    }
                } else {
                    File cacheFile = new File(ClickGuard.downloadPath);
                    if (cacheFile.exists()) {
                        FileUtil.deleteAll(cacheFile);
                    }
                    File tempFile = new File(ClickGuard.cachePath);
                    if (tempFile.exists()) {
                        FileUtil.deleteAll(tempFile);
                    }
                    File rootFile = new File(rootPath);
                    if (rootFile.exists()) {
                        FileUtil.deleteAll(rootFile);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        public void onPostExecute(String result) {
            try {
                ((FragmentBaseActivity) getActivity()).hideProgressDialog();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }
    }

    /**
     * Shows the call banner only when ENABLE_CONF is set, at least one call exists, the first
     * call's remote user is not a conference id, and that call is not Idle. For example, one
     * active call to an ordinary user shows the banner, while a call to a conference id leaves the
     * banner as it is.
     */
    private void refreshCallStatus() {
        if (ConfigConstants.ENABLE_CONF && 0 != CallManager.getCallCount()) {
            Call call = CallManager.getCore().getCalls()[0];
            if (ConfManager.isSipConfId(call.getRemoteAddress().getUsername())) {
                //会议 无状态栏
                return;
            } else {
                if (call.getState() == Call.State.Idle) {
                    if (null != incallStatusBar) {
                        incallStatusBar.hide();
                    }

                } else {
                    if (null != incallStatusBar) {
                        incallStatusBar.show();
                    }

                }
            }
        } else {
            if (null != incallStatusBar) {
                incallStatusBar.hide();
            }
        }
    }

    /**
     * Rebuilds threadList on the handler's thread, filtered by the selected category. "all" keeps
     * every thread, and "unread", "atMe", "p2p", "group" and "noDisturb" keep the matching
     * threads. An unknown category id keeps none. A null iterator means reading the thread map
     * again. The list is sorted before notifying, so the adapter sees the final order, and the
     * category counts and header are updated afterwards.
     */
    private void loadThreadList(Iterator<ChatKind> iterator) {
        if (loadingFlag.compareAndSet(false, true)) {
            try {

                // An out-of-range selectedIndex throws before the clear below, so the exception is
                // logged and the current list stays on screen.
                String curCategoryId = categories.get(threadListView.categoryView.selectedIndex).id;

                // Also starts the asynchronous summary load, so the friend-circle entry updates
                // along with each reload.
                fetchMessageSummary();
                threadList.clear();
                if (null == iterator) {
                    iterator = ImData.getInstance().getThreadMap().values().iterator();
                }

                while (iterator.hasNext()) {
                    ChatKind next = iterator.next();

                    if (TextUtils.equals(curCategoryId, "all")) {
                        threadList.add(next);
                    } else {
                        if (TextUtils.equals(curCategoryId, "unread")) {
                            if (next.unreadCount.get() > 0) {
                                threadList.add(next);
                            }
                        } else if (TextUtils.equals(curCategoryId, "atMe")) {
                            if (next.atMe.get()) {
                                threadList.add(next);
                            }
                        } else if (TextUtils.equals(curCategoryId, "p2p")) {
                            if (next.getChatType() == ChatKind.ChatType.P2P) {
                                threadList.add(next);
                            }
                        } else if (TextUtils.equals(curCategoryId, "group")) {
                            if (next.getChatType() == ChatKind.ChatType.GROUP) {
                                threadList.add(next);
                            }
                        } else if (TextUtils.equals(curCategoryId, "noDisturb")) {
                            // A thread qualifies only if its own type's do-not-disturb setting is
                            // on. BATCH threads never qualify.
                            if ((next.getChatType() == ChatKind.ChatType.P2P && ImData.getInstance().isP2PNoDisturb(next.getThreadId())) || (next.getChatType() == ChatKind.ChatType.GROUP && ImData.getInstance().isGroupNoDisturb(next.getThreadId()))) {
                                threadList.add(next);
                            }
                        }
                    }
                }

                AppUser.sortThreads(threadList, sortOrder);

                adapter.notifyDataSetChanged();

                AppUser.updateCategoryCounts(categories);

                threadListView.refreshHeader();

                // The list view shrinks to wrap its content when empty and fills its parent when
                // it has rows.
                if (threadList.size() == 0) {
                    threadListView.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
                } else {
                    threadListView.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
                }
                threadListView.invalidate();

            } catch (Throwable e) {
                Log.error(e);
            } finally {
                // Releases the guard even after a failure, so later reloads are not blocked.
                loadingFlag.set(false);
            }
        }
    }

    /**
     * 获取好友消息的概要
     */
    private void fetchMessageSummary() {

        // Drops a call while a summary thread is still running. The result goes to the handler as
        // msgUnreadReady, where a null event clears the entry's content.
        if (!refreshingFlag.compareAndSet(false, true)) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    NotiEvent notiEvent;
                    notiEvent = sessionHelper.loadNotiEvent();
                    messageHandler.obtainMessage(msgUnreadReady, notiEvent).sendToTarget();
                } catch (Throwable e) {

                    Log.error(e);
                } finally {
                    refreshingFlag.set(false);
                }
            }
        }.start();
    }

    /**
     * SEARCH_MODE 1 opens the main search screen; any other value opens contact search. Both use
     * request code 999 and turn off the transition animation, and onActivityResult reverses the
     * title change when code 999 returns.
     */
    private void openSearch() {
        mTitleView.onSearchOpen();

        if (ConfigConstants.SEARCH_MODE == 1) {
            Intent intent = new Intent(hostActivity, MainSearchActivity.class);
            startActivityForResult(intent, 999);
            hostActivity.overridePendingTransition(0, 0);
        } else {
            Intent intent = new Intent(hostActivity, ContactSearchActivity.class);
            startActivityForResult(intent, 999);
            hostActivity.overridePendingTransition(0, 0);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 999) {
            mTitleView.onSearchClose();
        }
    }

    /**
     * A summary request and a notification event both just reload the summary.
     */
    @Override
    public void onSummaryRequested() {
        fetchMessageSummary();
    }

    @Override
    public void onNotiEvent(NotiEvent event) {
        fetchMessageSummary();
    }

    /**
     * Thread, conference and membership callbacks below only set the refresh flag, so bursts of
     * them lead to one reload.
     */
    @Override
    public void onThreadUpdated(String groupId) {
        requestRefresh();
    }

    @Override
    public void onThreadAdded(String groupId) {
        requestRefresh();
    }

    @Override
    public void onThreadRemoved(String groupId) {
        requestRefresh();
    }

    @Override
    public void onConfsChanged(List<ConfInfo> ongoingConfs) {
        requestRefresh();
    }

    @Override
    public void onConfChanged(ConfInfo info) {

    }

    void doNothing() {

    }

    @Override
    public void finishNoti(String id) {
        super.finishNoti(id);
    }

    @Override
    public void onResume() {
        super.onResume();


        Intent i = new Intent("ONCON_IM_RECVNEWMSG");
        AppSessionManager.sendPackageBroadcast(MyApplication.getInstance(), i);
        updateWarningVisibility(-1);
        boolean isNetWork = NetworkUtils2.isNetworkAvailable(hostActivity);
        messageHandler.sendEmptyMessageDelayed(msgCheckLogin, isNetWork ? 0 : 2 * 1000);
        linkManListHelper.refresh(false);

        // An empty list loads at once on this thread, so the screen does not wait up to two
        // seconds for the polling loop.
        if (null == threadList || threadList.isEmpty()) {
            loadThreadList(null);
        } else {
            //刷新数据
            requestRefresh();
        }

        StatisticsUtil.onEvent(EventIds.IM_LIST_VISIT);
        Context appContext = getActivity().getApplicationContext();
        //加统计
        StatisticsUtil.onEvent(appContext, EventIds.IM_LIST_SHOW, null, null);

        // 显示非企业员工的提示信息
        showNoEnterAccountPromptView();

        if (ConfigConstants.IMMERSIVE_STATUS_BAR) {
            // The resource boolean decides whether LIGHT_STATUS_BAR is added to the stable,
            // full-screen layout flags.
            setSystemUiVisibility(getResources().getBoolean(R.bool.imfragment_systemuivisibility_white) ? (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) : (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
        }

    }

    @Override
    public void showNoEnterAccountPromptView() {
        if (promptShowing.compareAndSet(false, true)) {
            for (int index = 0; index < topLayout.getChildCount(); index++) {
                View childAt = topLayout.getChildAt(index);
                if (childAt instanceof NoEnterAccountPromptView) {
                    topLayout.removeView(childAt);
                }
            }
            if (canDealByUserRole()) {
                threadListView.setEnabled(true);
                mTitleView.titleLayout.setEnabled(true);
                warningLayout.setEnabled(true);
                incallStatusBar.setEnabled(true);
            } else {
                if (noEnterAccountPrompt == null) {
                    noEnterAccountPrompt = new NoEnterAccountPromptView(hostActivity);
                }
                topLayout.addView(noEnterAccountPrompt);
                threadListView.setEnabled(false);
                mTitleView.titleLayout.setEnabled(false);
                warningLayout.setEnabled(false);
                incallStatusBar.setEnabled(false);
            }
            promptShowing.set(false);
        }
    }

    @Override
    public void onDestroy() {
        CallManager.removeCoreListener(coreListener);

        // threadStopped is set before the interrupt, so the thread sees the stop flag as soon as
        // it wakes. The flag belongs to this instance, so it governs only this instance's loop
        // until onCreateView sets it to false again.
        if (!threadStopped) {
            threadStopped = true;
            if (null != refreshThread && !refreshThread.isInterrupted()) {
                refreshThread.interrupt();
            }
        }
        // Unregistering only if the singleton exists means tearing down never creates the
        // ImManager instance.
        if (ImManager.hasInstance()) {
            ImManager.getInstance().getGroupManager().removeGroupManagerListener(this);
            ImManager.getInstance().getConnection().removeIntercomManageListener(this);
            ImManager.getInstance().getConnection().removeSendMessageListener(this);
            ImManager.getInstance().getConnection().removeConnectionListener(this);
            ConfManager.removeConfListener(this);
            ImManager.getInstance().callbackListener = null;
        }

        // The same hasInstance test for ImData.
        if (ImData.hasInstance()) {
            Log.d("removeOnDataChangeListener:" + this);

            ImData.getInstance().removeDataChangeListener(this);
            ImData.getInstance().removeThreadDataListener(dataChangeListener);
        }
        MyApplication.getInstance().removeListener("LISTENER_CONTACT_PHOTO_UPLOAD", this);
        MyApplication.getInstance().removeListener("LISTENER_PUBLIC_ACCOUNT_SYN", this);
        MyApplication.getInstance().removeListener("LISTENER_FC_NOTI", this);
        MyApplication.getInstance().removeListener("LISTENER_APP_NOTI", this);
        MyApplication.getInstance().removeListener("LISTENER_SYNC_ENTER_CONTACTS", this);

        MyApplication.getInstance().removeListener("LISTENER_IM_LIVE_OP", this);
        super.onDestroy();

        if (timezoneReceiver != null) {
            // Undoes the registerReceiver call that registerTimezoneReceiver made on the activity
            // during onCreate.
            getActivity().unregisterReceiver(timezoneReceiver);
        }


        if (ConfigConstants.ENABLE_CALL_STATE) {
            CallStateManager.removeStateListener(this);
        }

        if (getPopupMenu().isShowing()) {
            getPopupMenu().dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (friendCircleEntryBar != null) {
            friendCircleEntryBar.release();
        }
    }

    @Override
    public void queryAllGroups() {

    }

    @Override
    public void queryMember(String groupId) {
        requestRefresh();
    }

    @Override
    public void newIntercom(SIXmppThreadInfo siXmppThreadInfo, SIXmppMessage siXmppMessage) {
        requestRefresh();
    }

    @Override
    public void initIntercom(List<SIXmppThreadInfo> groups) {
        requestRefresh();
    }

    @Override
    public void destoryIntercom(SIXmppThreadInfo id) {
        requestRefresh();
    }

    @Override
    public void updIntercomMems(SIXmppThreadInfo sessionEntity) {
        requestRefresh();
    }

    @Override
    public void updGroupName(String gid, String groupName) {
        requestRefresh();
    }

    @Override
    public void leaveGroup(String gid, String uid) {
        requestRefresh();
    }

    @Override
    public void removeMember(String gid, String uid) {
        requestRefresh();
    }

    @Override
    public void joinNewGroup(SIXmppGroupInfo groupEntity) {
        requestRefresh();
    }

    @Override
    public void joinMember(String gid, ArrayList<String> uidlist) {
        requestRefresh();
    }

    @Override
    public void updRoleType(String gid, String uid, SIXmppGroupInfo.RoleType roleType) {

    }

    @Override
    public void statusChanged(SIXmppMessage msg, String chatId, String status) {
        if (null != msg.status && msg.status.ordinal() != msg.oldStatus.ordinal()) {
            if (null != msg.sourceType && msg.sourceType.ordinal() == SIXmppMessage.SourceType.SEND_MESSAGE.ordinal() && (msg.oldStatus.ordinal() == SIXmppMessage.SendStatus.STATUS_DRAFT.ordinal() || msg.oldStatus.ordinal() == SIXmppMessage.SendStatus.STATUS_ERROR.ordinal())) {
                requestRefresh();
            }
        }
    }

    @Override
    public void statusChanged(List<SIXmppMessage> messages) {

    }

    @Override
    public void loginStatusChanged(int status, String info) {
        boolean isNetWork = NetworkUtils2.isNetworkAvailable(hostActivity);
        messageHandler.sendEmptyMessageDelayed(msgConnectionInit, isNetWork ? 0 : 2 * 1000);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        ChatKind entity = this.threadList.get(info.position - 1);

        if (entity.unreadCount.get() > 0) {
            menu.add(0, 1, 0, getString(R.string.tag_readed));
        } else {
            menu.add(0, 1, 0, getString(R.string.tag_unread));
        }

        if (ImData.getInstance().isThreadTop(entity)) {
            menu.add(0, 2, 1, getString(R.string.tag_cancel_top));
        } else {
            menu.add(0, 2, 1, getString(R.string.tag_set_top));
        }

        menu.add(0, 0, 2, getString(R.string.delete));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ChatKind entity = null;
        try {
            entity = this.threadList.get(menuInfo.position - 1);
        } catch (IndexOutOfBoundsException e) {
            Log.warn(e);
        }
        if (entity == null) {
            return false;
        } else {
            switch (item.getItemId()) {
                case 0:
                    String groupId = entity.getThreadId();
                    MessageNotifier.getInstance().clearThread(entity);
                    ImData.getInstance().removeThread(groupId);
                    requestRefresh();
                    return true;
                case 1:
                    if (entity.unreadCount.get() > 0) {
                        MessageNotifier.getInstance().cancelNotification(entity.getThreadId());
                        MessageNotifier.getInstance().markThreadRead(entity.getThreadId());

                        MessageNotifier.getInstance().clearThread(entity);
                        MessageNotifier.getInstance().cancelThreadNotification(entity);
                    } else {
                        ImData.getInstance().markThreadUnread(entity.getThreadId());
                    }

                    requestRefresh();
                    return true;
                case 2:
                    boolean istop = ImData.getInstance().isThreadTop(entity);
                    if (entity.getChatType().ordinal() == ChatKind.ChatType.GROUP.ordinal()) {
                        boolean isSuccess = ImData.getInstance().changeThreadTypeGroup(entity.getThreadId(), "top", istop ? "0" : "1");
                        if (isSuccess) {
                            ImData.getInstance().updateTop(entity.getThreadId(), istop ? "0" : "1", true);
                        }
                    } else if (entity.getChatType().ordinal() == ChatKind.ChatType.P2P.ordinal()) {
                        boolean isSuccess = ImData.getInstance().setP2PAttr(entity.getThreadId(), "top", istop ? "0" : "1");
                        if (isSuccess) {
                            ImData.getInstance().updateTop(entity.getThreadId(), istop ? "0" : "1", false);
                        }
                    }


                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (AppUtils.isFastClick()) return;
        int adapterSubs = position - 1;
        if (ImData.getInstance().getThreadMap() != null) {
            ChatKind entity = threadList.get(adapterSubs);
            switch (entity.getChatType()) {
                case P2P:
                    if (ContactManager.SYSTEM_ACCOUNT.equals(entity.getThreadId())) {
                        Intent intentMessageList = new Intent(getActivity(), IMSysMessageListActivity.class);
                        intentMessageList.putExtra("data", entity.getThreadId());
                        startActivity(intentMessageList);
                    } else {
                        Intent intentMessageList = new Intent(getActivity(), IMMessageListActivity.class);
                        intentMessageList.putExtra("unreadMsgCount", entity.unreadCount.get());
                        intentMessageList.putExtra("data", entity.getThreadId());
                        startActivity(intentMessageList);
                        break;
                    }
                    break;
                case GROUP:
                    Intent intentMessageList = new Intent(getActivity(), IMGroupMessageListActivity.class);
                    intentMessageList.putExtra("unreadMsgCount", entity.unreadCount.get());
                    intentMessageList.putExtra("data", entity.getThreadId());
                    startActivity(intentMessageList);
                    break;
                case BATCH:
                    intentMessageList = new Intent(getActivity(), IMBatchMessageListActivity.class);
                    intentMessageList.putExtra("data", entity.getThreadId());
                    startActivity(intentMessageList);
                    break;
            }
        }
    }

    @Override
    public void onPublicAccountChanged(PublicAccountData entityNew) {

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only a real orientation change resets the adapter's views and requests a reload. The new
        // orientation is stored afterwards.
        if (this.orientation != newConfig.orientation) {
            if (null != adapter) {
                adapter.resetViews();
            }
            requestRefresh();
            this.orientation = newConfig.orientation;
        }
    }

    @Override
    public void onEmptyEvent() {
    }


    @Override
    public void onIdEvent(String id) {
    }

    @Override
    public void onApiResult(ApiResult apiResult) {

        // A null or failed result is ignored.
        if (null != apiResult && apiResult.isSuccess()) {
            requestRefresh();
        }
    }

    @Override
    public void onGroupChanged(String groupId, String groupName) {
        requestRefresh();
    }

    @Override
    public void onMembersChanged(String groupId, String groupName, List<ConfMember> confMembers) {

    }

    @Override
    public void onThreadMessageChanged(String chatId, String mid) {
        requestRefresh();
    }

    @Override
    public void onThreadGroupChanged(String chatId, String gid) {
        requestRefresh();
    }

    @Override
    public void onTopChanged(String type) {
        requestRefresh();
    }

    @Override
    public void onMessageStateChanged(String cid, String mid) {
        requestRefresh();
    }

    @Override
    public void onClearThread(String id) {
        msgPending.set(true);
        requestRefresh();
    }

    @Override
    public void onDataChanged(String eventID) {
        requestRefresh();
    }

    @Override
    public void onDataReset() {
        requestRefresh();
    }

    @Override
    public void onDataInvalidated() {
        requestRefresh();
    }

    @Override
    public void onRefreshFlag(boolean flag) {
        if (flag) {
            requestRefresh();
        }
    }


    @Override
    public void onLiveOpMessage(HashMap<String, String> content) {
        String type = content.get("type");
        if ("59".equals(type)) {
            String liveState = content.get("liveState");
            String subStatus = content.get("subType");
            if ((TextUtils.isEmpty(subStatus) && "1".equals(liveState)) || "1".equals(subStatus) || (TextUtils.isEmpty(subStatus) && "0".equals(liveState)) || "2".equals(subStatus)) {
                requestRefresh();
            }
        } else if ("60".equals(type)) {
            String membersModType = content.get("opType");
            if ("6".equals(membersModType)) {
                requestRefresh();
            }
        }
    }


}
