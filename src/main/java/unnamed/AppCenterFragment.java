/*
 * Shows a grid of app categories and their apps, each app carrying a notification count and a
 * new-version flag. Three background loaders (reloadAll, checkNewVersions and loadNotiCounts) read
 * from AppDataManager, publish fresh collections through volatile fields and then post a message
 * to AppCenterHandler, which rebuilds items or refreshes the adapter on the handler's thread.
 * Local broadcasts, package install and removal broadcasts, the app-notification listener and
 * pull-to-refresh all lead into those loaders. onCreateView keeps rootView between calls, so
 * views, receivers and the first load are set up once, and onDestroy undoes what registerReceivers
 * registered.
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.enterprise.EnterpriseBusiOpenActivity;
import com.ralreno.oncon.app.team.NoEnterAccountPromptView;
import com.ralreno.oncon.application.MyApplication;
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

@SuppressLint({"HandlerLeak", "SimpleDateFormat", "InflateParams"})
public class AppCenterFragment extends OnconBaseFragment implements NotiListener {
    // Values of Message.what that AppCenterHandler.handleMessage switches on; any other value
    // falls to its default branch and is ignored.
    public static final int MSG_ENTERPRISE_AUDIT = 1;
    public static final int MSG_REFRESH_LIST = 3;
    public static final int MSG_STOP_REFRESH = 4;
    public static final int MSG_RELOAD_ALL = 5;
    public static final int MSG_ADD_MANAGE_ITEM = 6;
    public static final int MSG_NOTIFY_ADAPTER = 7;
    public static final int MSG_DATA_LOADED = 8;
    public static final Object LOCK = new Object();

    // Flat list handed to the adapter: each category object followed by its apps, as rebuildItems
    // lays them out, plus any label string that MSG_ADD_MANAGE_ITEM inserts near the front.
    public List<Object> items = new ArrayList<>();
    public AppListAdapter adapter;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;

    public OnNotiReceiver enterChangedReceiver;
    public OnNotiReceiver appChangedReceiver;
    public OnNotiReceiver notiDialogReceiver;
    public OnNotiReceiver companyChangedReceiver;
    public View rootView;
    public FrameLayout topLayout;
    public NoEnterAccountPromptView promptView;
    public FragmentBaseActivity activity;

    public AppDataManager dataManager;
    // These three are replaced as whole new collections by worker threads, and volatile makes the
    // new reference visible to the other threads; the app objects inside categories are still
    // changed in place by checkNewVersions and loadNotiCounts.
    public volatile ArrayList<PersonAppCategoryData> categories = new ArrayList<>();
    public volatile HashMap<String, PersonAppNotiData> notiMap = new HashMap<>();
    public volatile List<PackageInfo> installedPackages = new ArrayList<>();
    public BroadcastReceiver packageReceiver;
    public boolean visible = false;
    // Run guards for reloadAll, checkNewVersions and loadNotiCounts: compareAndSet(false, true)
    // lets one run start, and the worker clears the flag in its finally block, so a call made
    // during a run is dropped, not queued.
    public AtomicBoolean reloading = new AtomicBoolean(false);
    // Built during field initialisation, so the handler binds to the Looper of the thread that
    // constructs the fragment.
    public AppCenterFragment.AppCenterHandler handler = new AppCenterFragment.AppCenterHandler(this);
    public AtomicBoolean checkingVersion = new AtomicBoolean(false);
    public AtomicBoolean refreshingNoti = new AtomicBoolean(false);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so a rootView kept from an earlier call is detached
        // from its old container before being returned again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.activity_app_centre, container, false);
            activity = (FragmentBaseActivity) getActivity();
            dataManager = new AppDataManager(activity);

            // Views and the adapter must exist before loadData runs, because a loader's
            // MSG_DATA_LOADED leads to rebuildItems calling adapter.notifyDataSetChanged.
            bindViews(rootView);
            loadData(false);
            registerReceivers();
            updateTitle();
        }

        // Checked on every call, including reuse of rootView, so a host started with needBack true
        // always gets the back icon.
        if (activity.getIntent() != null && activity.getIntent().getBooleanExtra("needBack", false)) {
            mTitleView.setLeftViewOfLeftLL(R.drawable.ic_back);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // super.onDestroy runs first. Each receiver is unregistered only if it was created, and
        // the whole teardown sits in one catch, so a failure part way (for example topLayout still
        // null when no view was ever made) skips the remaining steps and is only printed.
        try {
            super.onDestroy();
            if (null != appChangedReceiver) {
                AppSessionManager.unregisterLocalReceiver(activity, appChangedReceiver);
            }
            if (null != enterChangedReceiver) {
                AppSessionManager.unregisterLocalReceiver(activity, enterChangedReceiver);
            }
            if (null != companyChangedReceiver) {
                AppSessionManager.unregisterLocalReceiver(activity, companyChangedReceiver);
            }
            if (null != notiDialogReceiver) {
                AppSessionManager.unregisterLocalReceiver(activity, notiDialogReceiver);
            }
            MyApplication.getInstance().removeListener("LISTENER_APP_NOTI", this);
            if (packageReceiver != null) {
                activity.unregisterReceiver(packageReceiver);
            }

            topLayout.removeAllViews();
        } catch (Throwable e) {
            e.printStackTrace();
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
        // Both statistic events are recorded on every resume, not only on first display.
        ClickStatistics.record(EventIds.APP_CENTER_SHOW);
        ClickStatistics.recordEvent(MyApplication.getInstance(), EventIds.APP_CENTER_ENTER, null, null);
        // The role check is redone on each resume so the prompt follows any change made while the
        // fragment was paused.
        showNoEnterAccountPromptView();
    }

    @Override
    public void showNoEnterAccountPromptView() {
        // updatingPrompt keeps a call that arrives while the block is running from running it
        // again; such a call returns without doing anything.
        if (updatingPrompt.compareAndSet(false, true)) {
            // Old prompt views are removed before anything is added, because promptView is reused
            // and adding a view that already has a parent throws.
            for (int i = 0; i < topLayout.getChildCount(); i++) {
                View v = topLayout.getChildAt(i);
                if (v instanceof NoEnterAccountPromptView) {
                    topLayout.removeView(v);
                }
            }

            // When the role allows it, the refresh layout, list, adapter and both title areas are
            // enabled; otherwise promptView is laid over topLayout and all of them are disabled.
            if (canDealByUserRole()) {
                refreshLayout.setEnabled(true);
                recyclerView.setEnabled(true);
                adapter.enabled = true;
                mTitleView.rightLayout.setEnabled(true);
                mTitleView.leftLayout.setEnabled(true);
            } else {
                if (promptView == null) {
                    promptView = new NoEnterAccountPromptView(activity);
                }
                topLayout.addView(promptView);

                refreshLayout.setEnabled(false);
                recyclerView.setEnabled(false);
                adapter.enabled = false;
                mTitleView.rightLayout.setEnabled(false);
                mTitleView.leftLayout.setEnabled(false);
            }
            updatingPrompt.set(false);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the user to the launcher and consumes the key; any other key returns false so
        // the caller handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppSessionManager.goToLauncher(activity);
            return true;
        }
        return false;
    }

    private synchronized void showLoading(boolean isOfUpdate) {
        // The progress dialog appears only for an update request while the fragment is
        // user-visible, but the app-list request is sent in every case.
        if (isOfUpdate && getUserVisibleHint()) {
            showProgressDialog(R.string.wait, true);
        }
        AppCenterUtils.requestAppList();
    }

    // An update request always goes to the server. Otherwise a missing stored fetch time forces a
    // request with the dialog; when a time is stored, cached data is shown at once through
    // reloadAll, and a request without the dialog follows only when that time is unreadable or
    // older than a day.
    private void refreshIfStale(boolean isOfUpdate) {
        if (isOfUpdate) {
            showLoading(true);
        } else {
            String date = MyApplication.getInstance().appPreferences
                    .getFreshPersonAppTime(MyApplication.getInstance().appPreferences.getEmpId());
            if (TextUtils.isEmpty(date)) {
                showLoading(true);
            } else {
                Date d1 = null;
                // The stored fetch time must match this pattern; a parse failure leaves d1 null,
                // which the check below treats as stale.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    d1 = sdf.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                reloadAll();
                // 24 * 60 * 60 * 1000 is 86,400,000 ms. A fetch made 25 hours ago is 90,000,000 ms
                // old, exceeds the limit and is fetched again, while one made 23 hours ago is not.
                if (d1 == null || System.currentTimeMillis() - d1.getTime() > 24 * 60 * 60 * 1000) {
                    visible = false;
                    showLoading(false);
                }
            }
        }
    }

    public MoreMenu moreMenu;

    private void showMoreMenu() {
        // The menu is built once and reused, but its listener is set again on every show; the scan
        // item opens the scanner, the chip item opens a web page at AppConfig.NFC_URL, and each
        // closes the menu.
        if (moreMenu == null) {
            moreMenu = new MoreMenu(activity);
        }

        moreMenu.setMenuItemListener(new MoreMenu.MenuItemListener() {
            @Override
            public void onItemClick(int menuId) {
                if (menuId == R.id.scan_TV) {
                    DeviceInfo.openScan(activity);
                    moreMenu.dismiss();
                } else if (menuId == R.id.chip_TV) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("url", AppConfig.NFC_URL);
                    intent.putExtra("title", activity.getString(R.string.nfc_title));
                    activity.startActivity(intent);

                    moreMenu.dismiss();
                }
            }
        });
        moreMenu.show(topLayout);
    }

    private void reloadAll() {
        // Off the main thread, reads the notification map and the categories for the stored
        // enterprise code and employee id, tags every app with its version flag and count, then
        // publishes both and posts MSG_DATA_LOADED.
        if (reloading.compareAndSet(false, true)) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Copies are taken so the worker owns the collections it decorates before
                        // swapping them in.
                        HashMap<String, PersonAppNotiData> newNotiMap = new HashMap<>(dataManager.getNotiMap());
                        ArrayList<PersonAppCategoryData> newCategories = new ArrayList<>(dataManager.getCategories(MyApplication
                                .getInstance().appPreferences.getEnterCode(),
                                MyApplication.getInstance().appPreferences.getEmpId(), 2));

                        // The installed-package list is loaded at most once per run, and only if
                        // it was empty and a native app is reached; a list from an earlier run is
                        // reused as it is.
                        boolean firstResolve = installedPackages.size() == 0;
                        for (PersonAppCategoryData c: newCategories) {
                            for (PersonAppData d: c.list) {
                                if (d.isNative() && firstResolve) {
                                    loadInstalledPackages();
                                    firstResolve = false;
                                }
                                d.hasNewVersion = dataManager.hasNewVersion(d, installedPackages);
                                PersonAppNotiData noti = newNotiMap.get(d.app_id);
                                // The count is kept as a string: num 4 becomes "4", and an app
                                // with no entry gets "0".
                                d.appNotiNum = noti == null ? "0" : "" + noti.num;
                            }
                        }
                        // Each field changes by a single reference write, so a reader sees the
                        // whole old or the whole new collection, never a half-built one.
                        notiMap = newNotiMap;
                        categories = newCategories;
                        handler.sendEmptyMessage(MSG_DATA_LOADED);
                    } catch (Exception e) {
                        Log.e(e);
                    } finally {
                        // Clearing the guard in finally lets a later call run even after this run
                        // threw.
                        reloading.set(false);
                    }
                }
            }.start();
        }
    }

    private void checkNewVersions() {
        // Unlike reloadAll, firstResolve starts true, so each run that reaches a native app
        // reloads the installed packages; that is how an install or removal reaches the flags.
        // Flags are changed in place, and the adapter is refreshed only when at least one of them
        // changed.
        if (checkingVersion.compareAndSet(false, true)) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        boolean changed = false;
                        boolean firstResolve = true;
                        for (PersonAppCategoryData c: categories) {
                            for (PersonAppData d: c.list) {
                                if (d.isNative() && firstResolve) {
                                    loadInstalledPackages();
                                    firstResolve = false;
                                }
                                boolean oldValue = d.hasNewVersion;
                                d.hasNewVersion = dataManager.hasNewVersion(d, installedPackages);
                                if (d.hasNewVersion != oldValue) {
                                    changed = true;
                                }
                            }
                        }

                        if (changed) {
                            handler.sendEmptyMessage(MSG_NOTIFY_ADAPTER);
                        }
                    } catch (Exception e) {
                        Log.e(e);
                    } finally {
                        checkingVersion.set(false);
                    }
                }
            }.start();
        }
    }

    private void loadNotiCounts() {
        // Fetches a new notification map, publishes it at once, and rewrites each app's count in
        // place; a change such as "2" to "0" posts one adapter refresh, while identical counts
        // post nothing.
        if (refreshingNoti.compareAndSet(false, true)) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        boolean changed = false;
                        HashMap<String, PersonAppNotiData> newNotiMap = new HashMap<>(dataManager.getNotiMap());
                        notiMap = newNotiMap;
                        for (PersonAppCategoryData c: categories) {
                            for (PersonAppData d: c.list) {
                                PersonAppNotiData noti = newNotiMap.get(d.app_id);
                                String oldValue = d.appNotiNum;
                                d.appNotiNum = noti == null ? "0" : "" + noti.num;
                                if (!d.appNotiNum.equalsIgnoreCase(oldValue)) {
                                    changed = true;
                                }
                            }
                        }

                        if (changed) {
                            handler.sendEmptyMessage(MSG_NOTIFY_ADAPTER);
                        }
                    } catch (Exception e) {
                        Log.e(e);
                    } finally {
                        refreshingNoti.set(false);
                    }
                }
            }.start();
        }
    }

    // Synchronized on the fragment so that reloadAll and checkNewVersions, each on its own thread,
    // do not refresh installedPackages at once; a new list replaces the one the other may be
    // reading. showLoading holds the same monitor.
    private synchronized void loadInstalledPackages() {
        installedPackages = new ArrayList<>(dataManager.getInstalledPackages());
    }

    private void updateTitle() {
        // A title saved under the appstore key is used when present; an empty or missing value
        // falls back to the string resource.
        String appstoreTitle = PrefUtil.getString(activity, "appstore");
        if (TextUtils.isEmpty(appstoreTitle)) {
            appstoreTitle = activity.getString(R.string.appstore);
        }
        mTitleView.setYxTitleCenterTxt(appstoreTitle);
        mTitleView.setLeftViewImgOfLeftLLVisible(false);
    }

    // Holds the fragment only through a WeakReference and dispatches on Message.what.
    public class AppCenterHandler extends Handler {
        public WeakReference<AppCenterFragment> activityRef;

        public AppCenterHandler(AppCenterFragment fragment) {
            activityRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AppCenterFragment fragment = activityRef.get();
            switch (msg.what) {
                // The reply counts only with status "0" and audit "2". Flag "1" records the
                // enterprise as audited, while flag "0" with isadmin "1" opens
                // EnterpriseBusiOpenActivity; any other shape is ignored and JSON errors are
                // logged.
                case MSG_ENTERPRISE_AUDIT:
                    ApiResult ar = (ApiResult)msg.obj;
                    try {
                        if ("0".equals(ar.getStatus())) {
                            JSONObject jsonobject = (JSONObject) ar.getData();
                            if (jsonobject != null && jsonobject.has("audit")
                                && "2".equals(jsonobject.getString("audit")) && jsonobject.has("flag")) {
                                if ("1".equals(jsonobject.getString("flag"))) {
                                    MyApplication.getInstance().appPreferences.setEnterpriseAudited(true);
                                } else if ("0".equals(jsonobject.getString("flag")) && jsonobject.has("isadmin") && "1".equals(jsonobject.getString("isadmin"))) {
                                    fragment.activity.startActivity(new Intent(fragment.activity, EnterpriseBusiOpenActivity.class));
                                }
                            }
                            break;
                        }
                    } catch (Exception e) {
                        Log.e(e);
                    }
                    break;
                case MSG_REFRESH_LIST:
                    fragment.reloadAll();
                    break;
                // Posted straight after MSG_RELOAD_ALL, so the spinner stops once the reload has
                // started, not when its data arrive.
                case MSG_STOP_REFRESH:
                    refreshLayout.setRefreshing(false);
                    break;
                case MSG_RELOAD_ALL:
                    loadData(true);
                    break;
                case MSG_ADD_MANAGE_ITEM:
                    // The label is added only once: right after the org label (index 1) when that
                    // is present, otherwise at the front.
                    if (!items.contains(activity.getString(R.string.my_appcenter_item_mng))) {
                        int index = 0;
                        if (items.contains(activity.getString(R.string.my_appcenter_item_org))) {
                            index = 1;
                        }
                        items.add(index, activity.getString(R.string.my_appcenter_item_mng));
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case MSG_NOTIFY_ADAPTER:
                    adapter.notifyDataSetChanged();
                    break;
                case MSG_DATA_LOADED:
                    rebuildItems();
                    break;
                default:
                    break;
            }
        }
    }

    public AtomicBoolean updatingPrompt = new AtomicBoolean(false);

    // Flattens categories as a header followed by its apps; for example, two categories with 3 and
    // 2 apps give 7 entries. Clearing first also drops any label string added by
    // MSG_ADD_MANAGE_ITEM.
    private void rebuildItems() {
        try {
            items.clear();
            for (PersonAppCategoryData c: categories) {
                items.add(c);
                items.addAll(c.list);
            }
            adapter.notifyDataSetChanged();
        } catch (Throwable t) {
            Log.e(t);
        }
    }

    // Empty hook run as the last step of bindViews.
    private void onViewBound(View view) {
    }

    @Override
    public void finishNoti(String type) {
        super.finishNoti(type);
        if ("ONCON_MYAPP_CHANGEED".equals(type)) {
            loadData(false);
            hideProgressDialog();
        }

        if ("ONCON_MYENTER_CHANGEED".equals(type)) {
            if (adapter != null) {
                adapter.refresh();
            }
            updateTitle();
            handler.sendEmptyMessage(MSG_RELOAD_ALL);
        }
        if ("ONCON_NOTI_DIALOG".equals(type)) {
            if (adapter != null) {
                adapter.refresh();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.yxTitle_Right_LL_RLRight) {
            if (AppConfig.MORE_MENU_ENABLED) {
                showMoreMenu();
            } else {
                DeviceInfo.openScan(activity);
            }
        } else if (v.getId() == R.id.yxTitle_Left_LL_RL) {
            activity.finish();
        }
    }

    public void bindViews(View view) {
        mTitleView = (CustomWebTitleView) view.findViewById(R.id.title);
        topLayout = (FrameLayout) view.findViewById(R.id.topLayout);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pull_refresh_scrollview);
        // Pull-to-refresh posts the reload and then the stop message; the handler handles them in
        // that order.
        refreshLayout.setOnRefreshListener(() -> {
            handler.sendEmptyMessage(MSG_RELOAD_ALL);
            handler.sendEmptyMessage(MSG_STOP_REFRESH);
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        // On the 12-column grid, view type 3 spans 4 columns (three per row), type 5 spans 3 (four
        // per row), and every other type fills a whole row.
        GridLayoutManager glm = new GridLayoutManager(activity,
                12);

        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case 3:
                        return 4;
                    case 5:
                        return 3;
                    default:
                        return 12;
                }
            }
        });
        recyclerView.setLayoutManager(glm);

        adapter = new AppListAdapter(activity, items);
        adapter.dataManager = dataManager;
        // A successful delete reloads the data and shows a success toast; a failed one only shows
        // a toast.
        adapter.deleteListener = (code) -> {
            if (code) {
                loadData(false);
                toastToMessage(R.string.delete_app_seccess);
            } else {
                toastToMessage(R.string.delete_app_fail);
            }
        };

        adapter.refresh();
        recyclerView.setAdapter(adapter);
        mTitleView.setRightViewOfRightLLVisible(false);
        setTitleSkinEnable();

        onViewBound(view);
    }

    // Runs the staleness check and then AppCenterRefresher with the same update flag.
    public void loadData(boolean isOfUpdate) {
        refreshIfStale(isOfUpdate);
        AppCenterRefresher.refresh(isOfUpdate);
    }

    @Override
    public void onNotiRefreshRequested() {
        // Handed to the handler, whose MSG_REFRESH_LIST branch calls reloadAll.
        handler.sendEmptyMessage(MSG_REFRESH_LIST);
    }

    @Override
    public void onAppNotiChanged(String appId) {
        // Only apps already in notiMap start a recount; a change for an unknown id is ignored.
        if (notiMap.containsKey(appId)) {
            loadNotiCounts();
        }
    }

    @Override
    public void onAppNotiReceived(String appId, String data) {
        // A recount starts when the id is new or its parsed count differs from the stored one, for
        // example 2 stored and 3 received; an equal count does nothing.
        PersonAppNotiData notis = PersonAppNotiData.parse(appId, data);
        HashMap<String, PersonAppNotiData> map = notiMap;
        if (!map.containsKey(appId) || map.get(appId).num != notis.num) {
            loadNotiCounts();
        }
    }

    // Each of the four local receivers forwards one action to finishNoti, and the title areas send
    // clicks to onClick. The package receiver is registered on the activity and the notification
    // listener on the application; onDestroy removes the receivers and that listener.
    public void registerReceivers() {
        appChangedReceiver = new OnNotiReceiver();
        appChangedReceiver.addNotiListener("ONCON_MYAPP_CHANGEED", this);
        IntentFilter filterdk = new IntentFilter("ONCON_MYAPP_CHANGEED");
        AppSessionManager.registerLocalReceiver(activity, appChangedReceiver, filterdk);

        enterChangedReceiver = new OnNotiReceiver();
        enterChangedReceiver.addNotiListener("ONCON_MYENTER_CHANGEED", this);
        IntentFilter filterK = new IntentFilter("ONCON_MYENTER_CHANGEED");
        AppSessionManager.registerLocalReceiver(activity, enterChangedReceiver, filterK);

        companyChangedReceiver = new OnNotiReceiver();
        companyChangedReceiver.addNotiListener("ONCON_MYCOMMANY_CHANGEED", this);
        IntentFilter filterC = new IntentFilter("ONCON_MYCOMMANY_CHANGEED");
        AppSessionManager.registerLocalReceiver(activity, companyChangedReceiver, filterC);

        notiDialogReceiver = new OnNotiReceiver();
        notiDialogReceiver.addNotiListener("ONCON_NOTI_DIALOG", this);
        IntentFilter filterN = new IntentFilter("ONCON_NOTI_DIALOG");
        AppSessionManager.registerLocalReceiver(activity, notiDialogReceiver, filterN);

        rootView.findViewById(R.id.yxTitle_Left_LL_RL).setOnClickListener(this);
        rootView.findViewById(R.id.yxTitle_Left_LL_TV).setOnClickListener(this);
        rootView.findViewById(R.id.yxTitle_Right_LL_RLRight).setOnClickListener(this);
        rootView.findViewById(R.id.yxTitle_Left_LL).setOnClickListener(this);

        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String packageName = intent.getDataString().substring(8);

                // Both an install and a removal rerun the version check, since either can change
                // whether an app shows a newer version.
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                    checkNewVersions();
                }

                if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    checkNewVersions();
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, and an IntentFilter without a data scheme would
        // not match them.
        filter.addDataScheme("package");
        activity.registerReceiver(packageReceiver, filter);
        MyApplication.getInstance().addListener("LISTENER_APP_NOTI", this);
    }
}
