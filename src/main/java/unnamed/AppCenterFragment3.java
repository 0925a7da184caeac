/*
 * Builds and drives an app-center screen: a pinned top grid, an optional banner, and a main list
 * of app categories and their apps, with organisation and management panels above it. Data is
 * gathered on background threads (loadData, checkNotiCount, checkNewVersions, checkPermission),
 * each guarded by its own AtomicBoolean so that only one run of each is active at a time. Results
 * reach the views only through AppCenterHandler messages such as MSG_LOAD_ALL and
 * MSG_NOTIFY_ADAPTER. onCreateView must run first: it loads member info, binds views, calls
 * refreshAll and registers receivers, and those receivers and callbacks later feed back into the
 * same refresh path. Shared collections such as categories and notiMap are replaced whole on
 * worker threads and read by refreshViews on the handler's thread.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.appcenter.MngView;
import com.ralreno.oncon.activity.appcenter.OrgView;
import com.ralreno.oncon.app.team.NoEnterAccountPromptView;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AppAdData;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppCategoryData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.PersonAppNotiData;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.widget.CustomWebTitleView;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 应用中心
 *
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat", "InflateParams"})
public class AppCenterFragment3 extends OnconBaseFragment implements NotiListener, CompanyListCallback {
    // Values for Message.what. Worker threads post one of these to handler instead of touching
    // views, and AppCenterHandler.handleMessage switches on them.
    public static final int MSG_INIT = 1;
    public static final int MSG_COMPANY_MISSING = 2;
    public static final int MSG_LOAD_DATA = 3;
    public static final int MSG_STOP_REFRESH = 4;
    public static final int MSG_REFRESH_COMPANY = 5;
    public static final int MSG_SHOW_MANAGER = 6;
    public static final int MSG_NOTIFY_ADAPTER = 7;
    public static final int MSG_LOAD_ALL = 8;

    // 单例锁
    public static final Object lock = new Object();

    // Set once in onCreateView from getActivity(). It serves as the Context for managers,
    // receivers, toasts and started activities.
    public FragmentBaseActivity activity;
    public View rootView;
    public OrgView orgView;
    public MngView mngView;
    public RecyclerView recyclerView;
    public RecyclerView topRecyclerView;
    public SwipeRefreshLayout refreshLayout;
    public FrameLayout topLayout;
    public NoEnterAccountPromptView noEnterPrompt;
    public ViewPager viewPager;//banner滑动条

    public AppAdapter topAdapter;

    // Refreshed by loadMemberInfo from preferences. Null values become empty strings, so later
    // equals checks and preference keys never see null.
    public String enterCode;
    public String enterpriseId;
    // A single instance is created in onCreateView and handed to both adapters by reference.
    // loadMemberInfo therefore updates its fields in place and never replaces the object.
    public MemberData member;

    // Mixed item list backing adapter: the banner ad list as one item, category objects, app
    // entries, appItems, and a trailing "unknown" string. It is only rebuilt in refreshViews and
    // must be followed by notifyDataSetChanged.
    public List<Object> mainItems = new ArrayList<>();//主列表数据
    // Backs topAdapter. refreshViews copies it from personApps, and timeReceiver edits the
    // calendar entry in it.
    public List<Object> topItems = new ArrayList<>();//置顶列表数据
    public List<AppAdData> appAds=new ArrayList<>();
    // These volatile fields are assigned fresh collections on worker threads, so the handler's
    // thread sees the newest reference. Only per-item fields such as appNotiNum and hasNewVersion
    // are changed after publication.
    public volatile ArrayList<PersonAppCategoryData> categories = new ArrayList<>();
    public volatile HashMap<String, PersonAppNotiData> notiMap = new HashMap<>();
    public volatile List<PackageInfo> packageInfos = new ArrayList<>();
    // Filled by initBuiltinApps with the three pinned built-in apps when AppConfig.topAppsEnabled
    // is set. Otherwise it is left as it was.
    public List<PersonAppData> personApps = new ArrayList<>();
    public List<AppItem> appItems = new ArrayList<>();
    public List<CompanyData> companies = new ArrayList<>();

    // Follows hide, pause and resume state. refreshData also clears it before a background sync.
    public boolean visible = false;
    // Set by the pull-to-refresh listener and cleared in onCompanyListResult. A successful company
    // list therefore forces a full refresh only after a user pull, not after syncs started
    // elsewhere.
    public boolean refreshRequested = false;

    public OnNotiReceiver myAppReceiver;
    public OnNotiReceiver myEnterReceiver; //分公司刷新
    public OnNotiReceiver myCompanyReceiver;
    public OnNotiReceiver notiDialogReceiver;

    // Each AtomicBoolean below guards one kind of background job. compareAndSet(false, true)
    // starts the job, and its finally block resets the flag. A call made while the job runs is
    // dropped, not queued.
    public AtomicBoolean loadingFlag = new AtomicBoolean(false);
    // Created at field initialisation, so it is bound to the Looper of the thread that constructs
    // the fragment. All view updates from worker threads go through it.
    public AppCenterHandler handler = new AppCenterHandler(this);
    public AtomicBoolean permissionChecking = new AtomicBoolean(false);

    public AppAdapter adapter;
    public AppDataManager appDataManager;
    public MemberDao memberDao;
    public BroadcastReceiver packageReceiver;
    // Created lazily by getCompanyManager under lock. Use that method rather than this field
    // directly.
    public AppPrefs companyManager;

    // On a time-zone or date change, finds the pinned calendar entry by its logo resource and
    // rewrites its logo text with today's formatted day, so the icon shows the current date. The
    // break stops at the first match. The adapter is notified even when no calendar entry exists.
    public BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())
                    || "android.intent.action.DATE_CHANGED".equalsIgnoreCase(intent.getAction())) {
                try {
                    for (int i = 0; i < topItems.size(); i++) {
                        Object o = topItems.get(i);
                        if (o instanceof PersonAppData) {
                            PersonAppData data = (PersonAppData) o;
                            if (data.app_logo_resid == R.drawable.my_appcenter_topapp_cal) {
                                data.app_logo_txt = DateUtil.formatDay(new Date());
                                break;
                            }
                        }
                    }
                    topAdapter.notifyDataSetChanged();
                } catch (Throwable e) {
                    Log.error(e);
                }
            }
        }
    };

    public MoreMenu scanMenu;
    // versionChecking, notiChecking and promptShowing serialise checkNewVersions, checkNotiCount
    // and showNoEnterAccountPromptView in the same way as loadingFlag.
    public AtomicBoolean versionChecking = new AtomicBoolean(false);//检查新版本
    public AtomicBoolean notiChecking = new AtomicBoolean(false);//检查消息
    public AtomicBoolean promptShowing = new AtomicBoolean(false);//显示未加入分公司提示

    // Runs on the handler's Looper. It holds the fragment weakly, which it uses for
    // MSG_COMPANY_MISSING and MSG_LOAD_DATA. The other cases read the enclosing instance's fields
    // directly.
    public class AppCenterHandler extends Handler {
        public WeakReference<AppCenterFragment3> activityRef;

        public AppCenterHandler(AppCenterFragment3 fragment) {
            activityRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AppCenterFragment3 activity = activityRef.get();
            switch (msg.what) {
                case MSG_COMPANY_MISSING:
                    activity.activity.toastToMessage(R.string.inexistent_company);
                    break;
                case MSG_LOAD_DATA:
                    activity.loadData();
                    break;
                case MSG_STOP_REFRESH:
                    // Ends the pull-to-refresh spinner. onCompanyListResult posts this after every
                    // company list result.
                    refreshLayout.setRefreshing(false);
                    break;
                case MSG_REFRESH_COMPANY:
                    // Passes true, so refreshData skips the one-day staleness check and syncs at
                    // once.
                    refreshAll(true);
                    break;
                case MSG_SHOW_MANAGER:
                    // In category style the list is redrawn and the standalone mngView stays
                    // hidden. Otherwise the permission granted by checkPermission shows the panel.
                    if (AppConfig.categoryStyle) {
                        adapter.notifyDataSetChanged();
                        mngView.setVisibility(View.GONE);
                    } else {
                        mngView.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_NOTIFY_ADAPTER:
                    adapter.notifyDataSetChanged();
                    break;
                case MSG_LOAD_ALL:
                    refreshViews();
                    break;
            }
        }
    }

    // Rebuilds categories from stored data on a worker thread, then posts MSG_LOAD_ALL so
    // refreshViews renders it. While a load is running, further calls are ignored; onSyncFinished
    // relies on this to reload after each sync. Any exception leaves the previous categories in
    // place.
    private void loadData() {
        if (loadingFlag.compareAndSet(false, true)) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        String ec = MyApplication.getInstance().preferences.getEnterCode();
                        // Runs off the main thread and clears and refills personApps. refreshViews
                        // copies that list only after MSG_LOAD_ALL arrives.
                        initBuiltinApps();
                        cleanupPending();
                        //banner
                        if (AppConfig.bannerEnabled) {
                            // Replaced only when banners are enabled. Otherwise the earlier list
                            // stays, and refreshViews ignores it anyway.
                            appAds = new ArrayList<>(appDataManager.getAdManager().getAds());
                        }
                        // 未读消息数
                        notiMap = new HashMap<>(appDataManager.getNotiMap());
                        //所有应用
                        ArrayList<PersonAppCategoryData> newCategories = new ArrayList<>(appDataManager.getCategories(ec, MyApplication.getInstance().preferences.getEmpId(), 0));
                        // The installed-package list is rebuilt here at most once per load, and
                        // only if it is still empty when the first native app is met. A list left
                        // from an earlier run is reused as is.
                        boolean refreshPendingFlag = packageInfos.size() == 0;
                        for (PersonAppCategoryData data : newCategories) {
                            for (PersonAppData appData : data.list) {
                                if (appData.isNative() && refreshPendingFlag) {
                                    rebuildPackageList();
                                    refreshPendingFlag = false;
                                }
                                appData.hasNewVersion = appDataManager.hasNewVersion(appData, packageInfos);
                                PersonAppNotiData notiData = notiMap.get(appData.app_id);
                                // The badge text is "0" when the app has no entry in notiMap,
                                // otherwise the count as a string, e.g. num 3 gives "3".
                                // checkNotiCount later compares these strings to detect changes.
                                appData.appNotiNum = notiData == null ? "0" : ("" + notiData.num);
                            }
                        }
                        // The recommended and undeployed categories are inserted at their own idx,
                        // in that order, so the second index counts the first insertion. Example:
                        // idx 0 and 1 yield recommended first, then undeployed. An idx beyond the
                        // list size makes ArrayList.add throw, and the catch below keeps the old
                        // categories.
                        if (AppConfig.categoryStyle) {
                            PersonAppCategoryData recommendData = appDataManager.getRecommendCategory(ec, newCategories);
                            PersonAppCategoryData undeployData = appDataManager.getUndeployedCategory(ec, newCategories);
                            newCategories.add(recommendData.idx, recommendData);
                            newCategories.add(undeployData.idx, undeployData);
                        }
                        // Published only after every item's badge and version flag is set, so
                        // refreshViews never renders a half-filled list.
                        categories = newCategories;

                        handler.sendEmptyMessage(MSG_LOAD_ALL);
                    } catch (Exception e) {
                        Log.error(e);
                    } finally {
                        // Reset in finally so a failed load does not block all later loads.
                        loadingFlag.set(false);
                    }
                }
            }.start();
        }
    }

    // 检查消息提醒
    private void checkNotiCount() {
        // Re-reads the unread counts and rewrites each app's badge text. The adapter is notified
        // only when at least one badge string differs from its previous value.
        if (notiChecking.compareAndSet(false, true)) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        boolean changeFlag = false;
                        notiMap = new HashMap<>(appDataManager.getNotiMap());
                        for (PersonAppCategoryData data : categories) {
                            for (PersonAppData appData : data.list) {
                                PersonAppNotiData notiData = notiMap.get(appData.app_id);
                                String numStr = appData.appNotiNum;
                                appData.appNotiNum = notiData == null ? "0" : ("" + notiData.num);
                                // A null previous value compares unequal and so counts as a
                                // change.
                                if (!appData.appNotiNum.equalsIgnoreCase(numStr)) {
                                    changeFlag = true;
                                }
                            }
                        }
                        if (changeFlag) {
                            handler.sendEmptyMessage(MSG_NOTIFY_ADAPTER);
                        }
                    } catch (Exception e) {
                        Log.error(e);
                    } finally {
                        notiChecking.set(false);
                    }
                }
            }.start();
        }
    }

    // 检查是否有最新版本
    private void checkNewVersions() {
        // Recomputes hasNewVersion for every app after a package install or removal.
        // refreshPendingFlag starts true here, so the package list is always rebuilt once when any
        // native app exists.
        if (versionChecking.compareAndSet(false, true)) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        boolean changeFlag = false;
                        boolean refreshPendingFlag = true;
                        for (PersonAppCategoryData data : categories) {
                            for (PersonAppData appData : data.list) {
                                if (appData.isNative() && refreshPendingFlag) {
                                    rebuildPackageList();
                                    refreshPendingFlag = false;
                                }
                                boolean newFlg = appData.hasNewVersion;
                                appData.hasNewVersion = appDataManager.hasNewVersion(appData, packageInfos);
                                if (appData.hasNewVersion != newFlg) {
                                    changeFlag = true;
                                }
                            }
                        }
                        if (changeFlag) {
                            handler.sendEmptyMessage(MSG_NOTIFY_ADAPTER);
                        }
                    } catch (Exception e) {
                        Log.error(e);
                    } finally {
                        versionChecking.set(false);
                    }
                }
            }.start();
        }
    }

    // Synchronized so the loadData and checkNewVersions threads do not rebuild at the same time.
    // It assigns a new list rather than mutating the one other threads may be iterating.
    private synchronized void rebuildPackageList() {
        packageInfos = new ArrayList<>(appDataManager.getInstalledPackages());
    }

    // A title stored under the "appstore" preference wins. An empty or missing value falls back to
    // the string resource.
    private void updateTitle() {
        String title = PrefUtil.getString(activity, "appstore");
        if (TextUtils.isEmpty(title)) {
            title = activity.getString(R.string.appstore);
        }
        mTitleView.setYxTitleCenterTxt(title);
        mTitleView.setLeftViewImgOfLeftLLVisible(false);
    }

    // 刷新界面
    private void refreshViews() {
        // Runs on the handler's thread after MSG_LOAD_ALL. mainItems is rebuilt in a fixed order:
        // banner, then each category followed by its apps (unless category style), then appItems,
        // then an "unknown" end marker when any category exists. Example: no banner, two
        // categories with 3 and 2 apps, no appItems gives 2 + 5 + 1 = 8 items.
        try {
            mainItems.clear();

            //组织
            if (TextUtils.isEmpty(MyApplication.getInstance().preferences.getEnterId())
                    || ("9999".equals(enterCode) && !AppConfig.showOrgForDefaultEnter)) {
                orgView.setVisibility(View.VISIBLE);
                orgView.refresh();
            } else {
                companies.clear();
                companies.addAll(getCompanyManager().getCompanies());//更新获取所有加入企业
                if ((companies != null) && (companies.size() > 1)) {
                    orgView.setVisibility(View.VISIBLE);
                    orgView.refresh();
                } else {
                    orgView.setVisibility(View.GONE);
                }
            }

            //管理中心
            if (MyApplication.getInstance().preferences.isMngPermissioned(enterCode) && !AppConfig.categoryStyle) {
                mngView.setVisibility(View.VISIBLE);
            } else {
                mngView.setVisibility(View.GONE);
            }

            //置顶应用
            topItems.clear();
            // The pinned grid is refreshed before the main list, from whatever initBuiltinApps
            // last produced.
            topItems.addAll(personApps);
            topAdapter.notifyDataSetChanged();

            // The whole ad list becomes one item, so the adapter renders the banner as a single
            // row.
            if (AppConfig.bannerEnabled && appAds.size() > 0) {//banner
                mainItems.add(appAds);
            }

            //所有应用
            for (PersonAppCategoryData category : categories) {
                mainItems.add(category);
                if (!AppConfig.categoryStyle) {
                    mainItems.addAll(category.list);
                }
            }
            if (appItems.size() > 0) {//其他中的应用
                mainItems.addAll(appItems);
            }
            // The end marker is added only when categories exist, so an empty load yields an empty
            // list.
            if (categories.size() > 0) {//末尾特殊项
                mainItems.add("unknown");
            }

            adapter.notifyDataSetChanged();
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    @Override
    public void finishNoti(String notiName) {
        // Dispatches by notification name. Several branches can run only if names repeat, since
        // each branch tests a distinct string.
        super.finishNoti(notiName);
        if ("ONCON_MYAPP_CHANGEED".equals(notiName)) {
            // Passes false: stored data is reloaded, and the sync runs only if the last one is
            // more than a day old.
            refreshAll(false);
            hideProgressDialog();
        }
        // After an enterprise switch, the company list, member fields and title are refreshed
        // before a forced refresh is posted. Posting lets the current callback finish before
        // refreshAll(true) runs.
        if ("ONCON_MYENTER_CHANGEED".equals(notiName)) {
            companies.clear();
            companies.addAll(getCompanyManager().getCompanies());//更新获取所有加入企业
            loadMemberInfo();
            updateTitle();
            handler.sendEmptyMessage(MSG_REFRESH_COMPANY);
        }
        if ("ONCON_NOTI_DIALOG".equals(notiName)) {
            loadMemberInfo();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // With NFC disabled, the right title button starts the scanner directly. Otherwise it
        // opens a menu offering scanning and the chip page.
        if (v.getId() == R.id.yxTitle_Right_LL_RLRight) {
            if (!AppConfig.nfcEnabled) {
                DeviceInfo.startScan(activity);
            } else {
                showScanMenu();
            }
        } else if (v.getId() == R.id.yxTitle_Left_LL_RL) {
            activity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation. A reused view is first detached from
        // its old parent, because a View can belong to only one parent. All setup below runs only
        // on first creation.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.activity_app_centre, container, false);
            activity = (FragmentBaseActivity) getActivity();

            //初始化配置
            appDataManager = new AppDataManager(activity);
            // memberDao must exist before loadMemberInfo, which queries it for the member's name
            // and enterprise id.
            memberDao = new MemberDao(UserSession.getInstance().getDbName());

            member = new MemberData();
            loadMemberInfo();
            // Views and adapters must be bound before refreshAll, whose path touches mngView and
            // adapter through checkPermission and the handler.
            bindViews(rootView);

            refreshAll(false);
            // registerReceivers sets click listeners on rootView, so it must follow inflation.
            registerReceivers();

            updateTitle();
        }
        // Evaluated on every call, so a reused view still gets the back icon when the hosting
        // intent asks for it.
        if (activity.getIntent() != null &&
                activity.getIntent().getBooleanExtra("needBack", false)) {
            mTitleView.setLeftViewOfLeftLL(R.drawable.ic_back);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Undoes every registration made in registerReceivers: four local receivers, two
        // application listeners, and the package and time receivers. super.onDestroy runs inside
        // the try, so a throwable there is also only printed.
        try {
            super.onDestroy();
            if (myAppReceiver != null) {
                AppSessionManager.unregisterLocalReceiver(activity, myAppReceiver);
            }
            if (myEnterReceiver != null) {
                AppSessionManager.unregisterLocalReceiver(activity, myEnterReceiver);
            }
            if (myCompanyReceiver != null) {
                AppSessionManager.unregisterLocalReceiver(activity, myCompanyReceiver);
            }
            if (notiDialogReceiver != null) {
                AppSessionManager.unregisterLocalReceiver(activity, notiDialogReceiver);
            }
            MyApplication.getInstance().removeListener("LISTENER_APP_NOTI", AppCenterFragment3.this);
            MyApplication.getInstance().removeListener("LISTENER_SYNC_COMPANYLIST", AppCenterFragment3.this);
            if (packageReceiver != null) {
                activity.unregisterReceiver(packageReceiver);
            }
            if (timeReceiver != null) {
                activity.unregisterReceiver(timeReceiver);
            }
            topLayout.removeAllViews();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        visible = !hidden;
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;
        ClickStatistics.onPageEvent(EventIds.APP_CENTER_PAGE);
        ClickStatistics.onEvent(MyApplication.getInstance(), EventIds.APP_CENTER_EVENT, null, null);

        // Checked on every resume, so a change in the user's role takes effect when the screen
        // returns.
        showNoEnterAccountPromptView();
    }

    @Override
    public void showNoEnterAccountPromptView() {
        // promptShowing prevents overlapping runs and is reset at the end.
        if (promptShowing.compareAndSet(false, true)) {
            //先清理可能存在的提示框
            for (int i = 0; i < topLayout.getChildCount(); i++) {
                View v = topLayout.getChildAt(i);
                if (v instanceof NoEnterAccountPromptView) {
                    topLayout.removeView(v);
                }
            }
            //校验用户角色
            if (canDealByUserRole()) {
                refreshLayout.setEnabled(true);
                recyclerView.setEnabled(true);
                mTitleView.leftLayout.setEnabled(true);
                mTitleView.rightLayout.setEnabled(true);
            } else {
                //生成提示框并添加
                if (noEnterPrompt == null) {
                    // The prompt view is created once and re-added on later calls.
                    noEnterPrompt = new NoEnterAccountPromptView(activity);
                }
                topLayout.addView(noEnterPrompt);
                refreshLayout.setEnabled(false);
                recyclerView.setEnabled(false);
                mTitleView.leftLayout.setEnabled(false);
                mTitleView.rightLayout.setEnabled(false);
            }
            promptShowing.set(false);
        }
    }

    /**
     * 刷新我的应用数据并同步
     *
     * @param redotFlag true：直接同步；false：距上次同步超过一天才同步，否则加载已保存数据
     */
    private void refreshData(boolean redotFlag) {
        // With redotFlag true, the stored-data load is skipped and a sync with dialog starts at
        // once. Its results arrive through onSyncFinished and MSG_LOAD_DATA.
        if (redotFlag) {
            loadWithDialog(true);
            return;
        }
        String lastRefreshTime = MyApplication.getInstance().preferences.getFreshPersonAppTime(enterCode);
        // No recorded refresh time means there has never been a sync for this enterprise, so one
        // is started.
        if (TextUtils.isEmpty(lastRefreshTime)) {
            loadWithDialog(true);
        } else {
            Date d = null;
            // The stored time must match this pattern. A parse failure leaves d null, and that is
            // treated as stale below.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                d = sdf.parse(lastRefreshTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            //拿已保存数据
            loadData();

            // 86400000 ms is 24 hours. Example: a last sync 25 hours ago gives 90000000 >
            // 86400000, so a sync starts. A sync 2 hours ago only re-checks the management
            // permission.
            if (d == null || System.currentTimeMillis() - d.getTime() > 86400000L) {
                visible = false;
                loadWithDialog(false);
            } else {
                checkPermission();
            }
        }
    }

    // Double-checked lazy creation under the static lock. The AppPrefs instance is tied to the
    // current session's database name at the time of first use.
    private AppPrefs getCompanyManager() {
        if (companyManager == null) {
            synchronized (lock) {
                if (companyManager == null) {
                    companyManager = new AppPrefs(UserSession.getInstance().getDbName());
                }
            }
        }
        return companyManager;
    }

    // 检查我的管控中心权限
    private void checkPermission() {
        // Starts only when automatic checking is enabled and no check is running. Permission is
        // first cleared locally and the panel hidden, so only an explicit server answer of the
        // string "true" restores it. A failed or negative answer leaves it off.
        if (AppConfig.checkMngPermission && permissionChecking.compareAndSet(false, true)) { // 打开自动检查权限
            mngView.setVisibility(View.GONE);
            MyApplication.getInstance().preferences.setMngPermissioned(enterCode, false);
            adapter.notifyDataSetChanged();
            new Thread() {
                @Override
                public void run() {
                    try {
                        PermissionApi api = new PermissionApi(activity);
                        ApiResult result = api.checkMngPermission(activity.getPackageName(),
                                enterCode);
                        if (result.isSuccess()) {
                            // Assumes a successful result carries a JSONObject. A cast or JSON
                            // error lands in the catch and keeps permission cleared.
                            JSONObject json = (JSONObject) result.getData();
                            if (json.has("permissioned") && !json.isNull("permissioned")) {
                                if ("true".equals(json.getString("permissioned"))) {
                                    MyApplication.getInstance().preferences.setMngPermissioned(enterCode, true);
                                    handler.sendEmptyMessage(MSG_SHOW_MANAGER);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.error(e);
                    } finally {
                        permissionChecking.set(false);
                    }
                }
            }.start();
        }
    }

    /**
     * 加载全局变量中的成员信息
     */
    private void loadMemberInfo() {
        // Reads enterprise code and id from preferences, then fills member in place so both
        // adapters see the same values.
        enterCode = StringUtil2.nullToEmpty(MyApplication.getInstance().preferences.getEnterCode());
        enterpriseId = StringUtil2.nullToEmpty(MyApplication.getInstance().preferences.getEnterId());
        member.mobile = UserSession.getInstance().getMobile();
        // Looks up the member by enterprise code and mobile. When there is no match, name and
        // enterid are set to empty strings rather than keeping stale values from another
        // enterprise.
        MemberData tmp = memberDao.queryMember(enterCode, member.mobile);
        if (tmp != null) {
            member.name = tmp.name;
            member.enterid = tmp.enterid;
        } else {
            member.name = "";
            member.enterid = "";
        }
        //现在，我们将最新的用户部门工号存起来
        member.empid = StringUtil2.nullToEmpty(MyApplication.getInstance().preferences.getEmpId());
        member.enter_code = enterCode;
    }

    // Registered with the activity and unregistered in onDestroy. It handles only the two actions
    // added here.
    private void registerTimeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction("android.intent.action.DATE_CHANGED");
        getActivity().registerReceiver(timeReceiver, intentFilter);
    }

    /**
     * 初始化内置应用
     */
    private void initBuiltinApps() {
        // Builds the three pinned entries from fixed JSON. Each is then given a local drawable,
        // position "TOP" and idx 0 to 2. Only the calendar entry gets date text, which
        // timeReceiver keeps current; timeReceiver finds it by its drawable.
        if (AppConfig.topAppsEnabled) {//置顶应用
            personApps.clear();
            PersonAppData span = new PersonAppData();
            span.parseFromJsonString("{\"app_id\":\"yx_appid2020120414525093602\",\"app_name\":\"日历\",\"app_type\":\"web\",\"app_version\":\"1.0.0\",\"app_logo\":\"http://www.appstore.example/appsImages/AppIcon_yxCalendar.png\",\"app_rel_time\":\"2020-12-04 14:52:51.0\",\"app_author\":\"vendor\",\"app_remarks\":\"\",\"app_desc_url\":\"\",\"install_url\":\"\",\"load_url\":\"http://calendar.host.example/calendarApp/portal_manager/index\",\"packagename\":\"\",\"transact_key\":\"YOUR_TRANSACT_KEY\",\"comm_param\":\"\",\"app_class1_name\":\"\",\"app_class1_priority\":0,\"app_class1_code\":\"\",\"app_class2_name\":\"\",\"app_class2_priority\":0,\"app_class2_code\":\"\",\"priority\":0,\"attr_code\":100,\"attr_name\":\"我的办公\",\"browser\":\"in\"}");
            span.app_logo_resid = R.drawable.my_appcenter_topapp_cal;
            span.app_logo_txt = DateUtil.formatDay(new Date());
            span.position = "TOP";
            span.idx = 0;
            personApps.add(span);

            span = new PersonAppData();
            span.parseFromJsonString("{\"app_id\":\"yx_appid2018122721254041202\",\"app_name\":\"待办\",\"app_type\":\"weex\",\"app_version\":\"1.0.0\",\"app_logo\":\"http://files.host.example/group1/M00/00/11/CsoKyVwk06KALDtmAAAI9Tm2Dcg259.png\",\"app_rel_time\":\"2018-12-27 21:25:40.0\",\"app_author\":\"developer\",\"app_remarks\":\"\",\"app_desc_url\":\"\",\"install_url\":\"\",\"load_url\":\"http://www.appstore.example/weexApp/todo/index.js\",\"packagename\":\"\",\"transact_key\":\"YOUR_TRANSACT_KEY\",\"comm_param\":\"\",\"app_class1_name\":\"\",\"app_class1_priority\":0,\"app_class1_code\":\"\",\"app_class2_name\":\"\",\"app_class2_priority\":0,\"app_class2_code\":\"\",\"priority\":0,\"attr_code\":100,\"attr_name\":\"我的办公\",\"browser\":\"in\"}");
            span.app_logo_resid = R.drawable.my_appcenter_topapp_todo;
            span.position = "TOP";
            span.idx = 1;
            personApps.add(span);

            span = new PersonAppData();
            span.parseFromJsonString("{\"app_id\":\"yx_appid2018122721273766502\",\"app_name\":\"任务\",\"app_type\":\"weex\",\"app_version\":\"1.0.0\",\"app_logo\":\"http://files.host.example/group1/M00/A3/A8/CsoKylwtrZuAcmY6AAAICeh8sW4414.png\",\"app_rel_time\":\"2018-12-27 21:27:37.0\",\"app_author\":\"developer\",\"app_remarks\":\"\",\"app_desc_url\":\"\",\"install_url\":\"\",\"load_url\":\"http://www.appstore.example/weexApp/task/index.js\",\"packagename\":\"\",\"transact_key\":\"YOUR_TRANSACT_KEY\",\"comm_param\":\"\",\"app_class1_name\":\"\",\"app_class1_priority\":0,\"app_class1_code\":\"\",\"app_class2_name\":\"\",\"app_class2_priority\":0,\"app_class2_code\":\"\",\"priority\":0,\"attr_code\":100,\"attr_name\":\"我的办公\",\"browser\":\"in\"}");
            span.app_logo_resid = R.drawable.my_appcenter_topapp_task;
            span.position = "TOP";
            span.idx = 2;
            personApps.add(span);
        }
    }

    /**
     * 功能:点击扫一扫
     */
    private void showScanMenu() {
        // The menu is built once. The listener is set on every show, which replaces any previous
        // one.
        if (scanMenu == null) {
            scanMenu = new MoreMenu(activity);
        }
        scanMenu.setMenuItemListener(new MoreMenu.MenuItemListener() {
            @Override
            public void onItemClick(int id) {
                Intent intent;
                // Each item dismisses the menu after starting its activity. Other ids leave the
                // menu open.
                if (id == R.id.scan_TV) {
                    DeviceInfo.startScan(activity);
                    scanMenu.dismiss();
                } else if (id == R.id.chip_TV) {//支付芯片
                    intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("url", AppConfig.nfcUrl);
                    intent.putExtra("title", activity.getString(R.string.nfc_title));
                    activity.startActivity(intent);
                    scanMenu.dismiss();
                }
            }
        });
        scanMenu.show(topLayout);
    }

    /**
     * 视图绑定
     */
    public void bindViews(View view) {
        // Must run before refreshAll and registerReceivers. It creates adapter and topAdapter,
        // which the handler and refreshViews use.
        mTitleView = (CustomWebTitleView) view.findViewById(R.id.title);
        topLayout = (FrameLayout) view.findViewById(R.id.topLayout);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pull_refresh_scrollview);
        // A pull only flags the request and asks for a company list sync. onCompanyListResult then
        // decides whether to refresh and always stops the spinner.
        refreshLayout.setOnRefreshListener(() -> {
            refreshRequested = true;
            DataSyncHelper.syncCompanyList();
        });
        orgView = (OrgView) view.findViewById(R.id.org);
        mngView = (MngView) view.findViewById(R.id.mng);

        GridLayoutManager layoutManager;
        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        // Category style uses one transparent column. Otherwise a white 12-column grid lets item
        // types take different widths.
        if (AppConfig.categoryStyle) {
            layoutManager = new GridLayoutManager(activity, 1);//单列，纵向
            recyclerView.setBackgroundColor(0);
        } else {
            recyclerView.setBackgroundColor(0xffffffff);
            layoutManager = new GridLayoutManager(activity, 12);//12列
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example: type 3 spans 4 of 12 columns, giving 3 per row, and type 5 spans 3,
                    // giving 4 per row. Other types fill the whole row. The lookup reads adapter
                    // at layout time, after it is assigned below.
                    switch (adapter.getItemViewType(position)) {
                        case 3:
                            return 4;
                        case 5:
                            return 3;
                    }
                    return 12;
                }
            });

        }
        recyclerView.setLayoutManager(layoutManager);

        adapter = new AppAdapter(activity, mainItems);
        adapter.appDataManager = appDataManager;
        // After a successful delete, stored data is reloaded through refreshAll(false) and a
        // success toast shown. Failure only shows a toast.
        adapter.onDeleteListener = deleteSucceed -> {//删除
            if (deleteSucceed) {
                refreshAll(false);
                toastToMessage(R.string.delete_app_seccess);
            } else {
                toastToMessage(R.string.delete_app_fail);
            }
        };
        adapter.member = member;
        adapter.viewPager = viewPager;
        adapter.refreshLayout = refreshLayout;

        recyclerView.setAdapter(adapter);

        //RecycleView增加滚动监听,跟新下拉刷新状态
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is enabled only at the top of the list, that is, with no
                // children or a first child whose top is not above the list edge.
                refreshLayout.setEnabled(recyclerView.getChildCount() == 0 || recyclerView.getChildAt(0).getTop() >= 0);
            }
        });

        // 置顶应用
        topRecyclerView = (RecyclerView) view.findViewById(R.id.toprv);
        // The pinned grid uses 3 columns, one row for the three built-in apps.
        layoutManager = new GridLayoutManager(activity, 3);//3列
        topRecyclerView.setLayoutManager(layoutManager);
        topAdapter = new AppAdapter(activity, topItems);
        topAdapter.appDataManager = appDataManager;
        topAdapter.member = member;
        topRecyclerView.setAdapter(topAdapter);

        //标题
        if (AppConfig.titleRightEnabled) {
            mTitleView.setRightViewOfRightLLVisible(true);
            if (AppConfig.nfcEnabled) {
                mTitleView.setRightViewOfRightLL(R.drawable.ic_nfc);
            } else {
                mTitleView.setRightViewOfRightLL(R.drawable.ic_app_center);
            }
        } else {
            mTitleView.setRightViewOfRightLLVisible(false);
        }

        setTitleSkinEnable();
        bindExtras(view);
    }

    private void bindExtras(View view) {
    }

    private void cleanupPending() {
    }

    @Override
    public void onCompanyListResult(ApiResult apiResult) {
        // A non-empty company list leads to a forced refresh only after a user pull. An empty or
        // null data list shows the missing-company toast. A null or failed result shows nothing
        // but still stops the spinner.
        if (apiResult != null && apiResult.isSuccess()) {
            ArrayList<CompanyData> list = (ArrayList<CompanyData>) apiResult.getData();
            if (list != null && list.size() > 0) {
                // 下拉刷新触发时重新加载
                if (refreshRequested) {
                    handler.sendEmptyMessage(MSG_REFRESH_COMPANY);
                    refreshRequested = false;
                }
            } else {
                handler.sendEmptyMessage(MSG_COMPANY_MISSING);
            }
        }
        handler.sendEmptyMessage(MSG_STOP_REFRESH);
    }

    // With spread true, refreshData syncs at once. With false, stored data loads and a sync
    // happens only when stale. AppCenterRefresher.refresh gets the same flag.
    public void refreshAll(boolean spread) {//更新组织架构，数据
        refreshData(spread);
        AppCenterRefresher.refresh(spread);
    }

    @Override
    public void onNotiEvent(String event) {
        // Only events whose key is already in notiMap trigger a badge recount.
        if (notiMap.containsKey(event)) {
            checkNotiCount();
        }
    }

    public void registerReceivers() {
        //注册通知
        myAppReceiver = new OnNotiReceiver();
        myAppReceiver.addListener("ONCON_MYAPP_CHANGEED", this);
        IntentFilter intentFilter = new IntentFilter("ONCON_MYAPP_CHANGEED");
        AppSessionManager.registerLocalReceiver(activity, myAppReceiver, intentFilter);

        //分公司刷新
        myEnterReceiver = new OnNotiReceiver();
        myEnterReceiver.addListener("ONCON_MYENTER_CHANGEED", this);
        IntentFilter intentFilter0 = new IntentFilter("ONCON_MYENTER_CHANGEED");
        AppSessionManager.registerLocalReceiver(activity, myEnterReceiver, intentFilter0);

        //分公司编排
        myCompanyReceiver = new OnNotiReceiver();
        myCompanyReceiver.addListener("ONCON_MYCOMMANY_CHANGEED", this);
        IntentFilter intentFilter1 = new IntentFilter("ONCON_MYCOMMANY_CHANGEED");
        AppSessionManager.registerLocalReceiver(activity, myCompanyReceiver, intentFilter1);

        notiDialogReceiver = new OnNotiReceiver();
        notiDialogReceiver.addListener("ONCON_NOTI_DIALOG", this);
        IntentFilter intentFilter2 = new IntentFilter("ONCON_NOTI_DIALOG");
        AppSessionManager.registerLocalReceiver(activity, notiDialogReceiver, intentFilter2);

        //标题
        rootView.findViewById(R.id.yxTitle_Left_LL_RL).setOnClickListener(this);
        rootView.findViewById(R.id.yxTitle_Left_LL_TV).setOnClickListener(this);
        rootView.findViewById(R.id.yxTitle_Right_LL_RLRight).setOnClickListener(this);
        rootView.findViewById(R.id.yxTitle_Left_LL).setOnClickListener(this);
        // Any package install or removal re-runs checkNewVersions so the new-version markers
        // follow the device state.
        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                intent.getDataString().substring(8);
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                    checkNewVersions();
                }
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    checkNewVersions();
                }
            }
        };
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a "package:" data URI, so the filter needs this scheme to match
        // them.
        packageFilter.addDataScheme("package");
        activity.registerReceiver(packageReceiver, packageFilter);

        // These listeners feed onCompanyListResult and the notification callbacks. onDestroy
        // removes both.
        MyApplication.getInstance().addListener("LISTENER_SYNC_COMPANYLIST", this);
        MyApplication.getInstance().addListener("LISTENER_APP_NOTI", this);

        registerTimeReceiver();
    }

    /**
     * 消息监听
     *
     * @param appId   应用Id
     * @param payload 数据内容
     */
    @Override
    public void onNotiUpdate(String appId, String payload) {
        // Exits when the parsed count equals the stored one. Otherwise the full recount runs on a
        // worker thread.
        PersonAppNotiData data = PersonAppNotiData.parse(appId, payload);
        if (notiMap.containsKey(appId) && notiMap.get(appId).num == data.num) {
            return;
        }
        checkNotiCount();
    }

    @Override
    public void onSyncFinished() {
        // Posted rather than called directly so loadData starts from the handler's thread,
        // whatever thread reports the sync.
        handler.sendEmptyMessage(MSG_LOAD_DATA);
    }

    // The progress dialog appears only for a direct refresh while the fragment is visible to the
    // user. The sync request and permission check run either way.
    private synchronized void loadWithDialog(boolean isRefresh) {
        if (isRefresh && getUserVisibleHint()) {//对话框
            showProgressDialog(R.string.wait, true);
        }

        // 发送同步数据请求
        AppListRefresher.refresh();

        //检查权限
        checkPermission();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and sends the user to the launcher instead of closing the activity.
        // Other keys return false so the caller can handle them.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppSessionManager.goToLauncher(activity);
            return true;
        }
        return false;
    }

}
