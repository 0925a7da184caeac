/*
 * Shows the signed-in user's profile (avatar, nickname, phone number) above a list of app entries,
 * and keeps both current from local caches and background network queries. Worker threads started
 * by fetchNickname and fetchAppData hand their results to MoreHandler as messages, and the handler
 * updates the views on its own thread; broadcast notifications arriving through finishNoti take
 * the same route. buildAppGroups flattens app groups into the shared items list that backs the
 * adapter, with "title" and "bottom" marker strings between the entries. A successful app sync is
 * written to the object cache and its time is stored; when no usable data arrives, the cached
 * groups or a built-in default list are shown instead. onCreateView inflates and binds the view
 * only once and reuses it afterwards, so bindViews has always run before onResume touches the
 * adapter and views.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.SelfInfoActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.data.MoreCustomBean;
import com.ralreno.oncon.data.MoreFragmentAppGroupData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.widget.RoundAngleImageView;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MoreFragment extends BaseFragment implements
        HeadBitmapData.LoadHeadBitmapCallback {

    public static final String SYNC_RESULT = "sync_result";
    /**
     * Its obj is the ApiResult of the nickname query, sent by fetchNickname's worker thread.
     */
    public static final int MSG_NICKNAME = 1;
    // 加载缓存的用户昵称
    public static final int MSG_NICKNAME_CACHED = 2;
    // 加载缓存的头像
    public static final int MSG_HEAD_IMAGE = 3;

    /**
     * Its obj is the ApiResult of queryMeApps; on success its data is a list of
     * MoreFragmentAppGroupData.
     */
    public static final int MSG_APP_DATA = 5;
    /**
     * Sent by finishNoti for "ONCON_MYENTER_CHANGEED"; reloads the app list from the cache.
     */
    public static final int MSG_ENTER_CHANGED = 6;
    /**
     * Sent by finishNoti in IM mode; reloads the nickname from local IM data.
     */
    public static final int MSG_NOTI_DIALOG = 7;

    /**
     * Key under which ObjectLoader stores the MoreCustomBean; written after a successful sync and
     * read by loadCachedApps.
     */
    public static String CACHE_KEY_ME_DATA = "oncon_me_data";

    public View rootView;
    public Activity activity;
    public RoundAngleImageView avatarView;
    public TextView nicknameView;
    public TextView telView;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    /**
     * getNicknameAndTime returns an array whose index 0 is the nickname and index 1 the
     * last-update time string, looked up by mobile number.
     */
    public ContactNameResolver nicknameCache;
    public MoreHandler handler = new MoreHandler(this);
    public MoreAppAdapter adapter;
    /**
     * Mixed rows for the adapter: the Strings "title" and "bottom" mark group headers and the list
     * end, and the other elements are PersonAppData. The adapter holds this same list, so it is
     * changed in place and followed by notifyDataSetChanged.
     */
    public ArrayList<Object> items = new ArrayList<>();
    public OnNotiReceiver notiReceiver;
    public ImageView qrCodeLogo;//二维码logo图标

    /**
     * Created when the fragment is constructed, so it uses the looper of that thread. The outer
     * fragment's views are read directly, while fragmentRef is used for toastToMessage and
     * loadHeadImage.
     */
    public class MoreHandler extends Handler {

        public WeakReference<MoreFragment> fragmentRef;

        public MoreHandler(MoreFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ApiResult dc;
            switch (msg.what) {
                case MSG_NICKNAME:
                    dc = (ApiResult) msg.obj;
                    // On success the nickname is shown and saved under the mobile number derived
                    // from the account.
                    if (dc.isSuccess()) {
                        String nickname = (String) dc.getData();
                        nicknameView.setText(nickname);
                        nicknameCache.saveNickname(StringUtil2.getMobile(UserSession.getInstance().getAccount()), nickname);
                    } else {
                        String loadingText = MyApplication.getInstance().getResources().getString(R.string.loading);
                        // On failure the view is cleared and a toast shown only if it is empty or
                        // still holds the loading placeholder; a cached nickname that is already
                        // shown stays, with no toast.
                        if (TextUtils.isEmpty(nicknameView.getText())
                                || loadingText.contentEquals(nicknameView.getText())) {
                            nicknameView.setText("");
                            fragmentRef.get().toastToMessage(R.string.loding_nickname_fail);
                        }
                    }
                    break;
                case MSG_NICKNAME_CACHED:
                    // Sent before the network query starts, so the cached nickname, or the loading
                    // placeholder if none is cached, appears while the query runs.
                    String[] nicknameAndTime = nicknameCache.getNicknameAndTime(StringUtil2.getMobile(UserSession.getInstance().getAccount()));
                    if (nicknameAndTime[0] != null && !"".equals(nicknameAndTime[0])) {
                        nicknameView.setText(nicknameAndTime[0]);
                    } else {
                        nicknameView.setText(MyApplication.getInstance().getResources().getString(R.string.loading));
                    }
                    break;
                case MSG_HEAD_IMAGE:
                    fragmentRef.get().loadHeadImage();
                    break;
                case MSG_APP_DATA:
                    dc = (ApiResult) msg.obj;
                    // getStatus is checked for null before isSuccess is called.
                    if (dc.getStatus() != null && dc.isSuccess()) {
                        ArrayList<MoreFragmentAppGroupData> appGroups =
                                (ArrayList<MoreFragmentAppGroupData>) dc.getData();
                        if (appGroups != null) {
                            // The sync time is recorded only when the data list is non-null;
                            // onResume compares against this time to decide whether to sync again.
                            MyApplication.getInstance().preferences.setSyncOnconMeAppTime(System.currentTimeMillis());
                            MoreCustomBean data = new MoreCustomBean();
                            data.moreFragmentAppGroupDatas = appGroups;
                            ObjectLoader.writeObject(data, CACHE_KEY_ME_DATA, MyApplication.getInstance());
                            showAppGroups(appGroups);
                        } else {
                            // A null list or a failed result falls back to the cached groups, or
                            // to the default list when nothing is cached.
                            loadCachedApps();
                        }
                    } else {
                        loadCachedApps();
                    }
                    // Reached in every branch of this case, so a pull-to-refresh always ends here
                    // once a result arrives.
                    refreshLayout.setRefreshing(false);
                    break;
                case MSG_ENTER_CHANGED:
                    loadCachedApps();
                    break;
                case MSG_NOTI_DIALOG:
                    loadLocalNickname();
                    break;
            }
        }
    }

    /**
     * Shows the cached nickname and queries the network when there is no stored time or the time
     * is more than 86400000 ms (24 hours) old. Example: a time 25 hours old gives 90000000 >
     * 86400000, so it refetches; one 23 hours old does not.
     */
    @SuppressLint("SimpleDateFormat")
    public void refreshNicknameFromCache() {
        String[] nicknameAndLastUpdateTime = nicknameCache.getNicknameAndTime
                (StringUtil2.getMobile(UserSession.getInstance().getAccount()));
        // The stored time string must match this pattern; any other form throws ParseException,
        // which is only logged, so no refetch happens and the nickname set just before parsing
        // stays shown.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // When the time is missing, the view is cleared first, so a failed fetch will also
            // show the failure toast.
            if (StringUtil2.isEmpty(nicknameAndLastUpdateTime[1])) {
                nicknameView.setText("");
                fetchNickname();
            } else {
                nicknameView.setText(nicknameAndLastUpdateTime[0]);
                Date lastUpdateTime = sdf.parse(nicknameAndLastUpdateTime[1]);
                // refetch when the cached nickname is older than one day
                if (System.currentTimeMillis() - lastUpdateTime.getTime() >
                        86400000L) {
                    fetchNickname();
                }
            }
        } catch (ParseException e) {
            Log.e(ConfigConstants.LOG_TAG, e.getMessage(), e);
        }
    }

    @Override
    public void finishNoti(String action) {
        super.finishNoti(action);
        // In IM mode both actions reload the nickname from local IM data. The action strings must
        // match the ones registered in onCreate.
        if (ConfigConstants.APP_MODE == ConfigConstants.APP_MODE_IM && ("ONCON_NOTI_DIALOG".equals(action)
                || "ONCON_MYENTER_CHANGEED".equals(action))) {
            handler.sendEmptyMessage(MSG_NOTI_DIALOG);
        }
        // This action also reloads the app list, whatever the app mode.
        if ("ONCON_MYENTER_CHANGEED".equals(action)) {
            handler.sendEmptyMessage(MSG_ENTER_CHANGED);
        }
    }

    @Override
    public void headBitmapLoaded(String userId, Bitmap headBitmap) {
        // The userId and bitmap are not used; the handler runs loadHeadImage, which reloads the
        // avatar by the current account.
        handler.sendEmptyMessage(MSG_HEAD_IMAGE);
    }

    public void bindViews(View root) {
        mTitleView = root.findViewById(R.id.more_title);
        avatarView = root
                .findViewById(R.id.mng_selfinfo_IV_headpic);
        nicknameView = root.findViewById(R.id.nickname_v);
        telView = root.findViewById(R.id.tel_v);
        refreshLayout = root.findViewById(R.id.refreshL);
        recyclerView = root.findViewById(R.id.more_listview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the items list itself, not a copy made here, so buildAppGroups can
        // refill it in place.
        adapter = new MoreAppAdapter(getContext(), items);
        recyclerView.setAdapter(adapter);
        qrCodeLogo = root.findViewById(R.id.more_qrcode_logo);
        // The QR logo's visibility is set only here, when the views are bound.
        if (ConfigConstants.SHOW_QRCODE_LOGO) {
            qrCodeLogo.setVisibility(View.VISIBLE);
        } else {
            qrCodeLogo.setVisibility(View.GONE);
        }
        setTitleSkinEnable();
    }

    /**
     * Needs rootView and refreshLayout set, so it runs after bindViews. The photo-upload listener
     * added here is removed in onDestroy.
     */
    private void bindListeners() {
        rootView.findViewById(R.id.more_personInfo).setOnClickListener(this);
        MyApplication.getInstance().addListener("LISTENER_CONTACT_PHOTO_UPLOAD", this);
        // A pull-to-refresh reloads the avatar, then the nickname (from local IM data in IM mode,
        // else from the network), then the app data; fetchAppData or the MSG_APP_DATA handling
        // stops the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                HeadBitmapData.getInstance().loadAndCallbackWhenUpd
                        (UserSession.getInstance().getAccount(),
                                HeadBitmapData.CHECK_timestamp.upd, MoreFragment.this);
                if (ConfigConstants.APP_MODE == ConfigConstants.APP_MODE_IM) {
                    loadLocalNickname();
                } else {
                    fetchNickname();
                }
                fetchAppData();
            }
        });
    }

    public void refreshProfile() {
        // Asks for the avatar with the upd timestamp check; headBitmapLoaded is the callback. The
        // phone field shows the mobile number taken from the account.
        HeadBitmapData.getInstance().loadAndCallbackWhenUpd
                (UserSession.getInstance().getAccount(),
                        HeadBitmapData.CHECK_timestamp.upd, this);
        telView.setText(StringUtil2
                .getMobile(UserSession.getInstance().getAccount()));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Opening the profile screen is logged as a statistics event before SelfInfoActivity
        // starts.
        if (id == R.id.more_personInfo) {
            StatisticsUtil.onEvent(getActivity().getApplicationContext(),
                    EventIds.MORE_PERSON_INFO, null, null);
            startActivity(new Intent(getActivity(),
                    SelfInfoActivity.class));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept for registering and unregistering the receiver and for the
        // getString calls that build the app entries.
        activity = getActivity();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ONCON_NOTI_DIALOG");
        filter.addAction("ONCON_MYENTER_CHANGEED");
        notiReceiver = new OnNotiReceiver();
        notiReceiver.addListener("ONCON_NOTI_DIALOG", this);
        notiReceiver.addListener("ONCON_MYENTER_CHANGEED", this);
        // The receiver is unregistered in onDestroy, so notifications reach finishNoti for the
        // fragment's whole lifetime, even while its view is detached.
        AppSessionManager.registerLocalReceiver(activity, notiReceiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        // A view can have only one parent, so the reused rootView is detached from its old
        // container; otherwise the framework's addView would throw IllegalStateException.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // Runs on first creation only. The order matters: bindListeners uses refreshLayout,
            // and refreshProfile uses telView, both set by bindViews.
            rootView = inflater.inflate(R.layout.activity_more, container, false);
            nicknameCache = new ContactNameResolver(UserSession.getInstance().getDatabase());
            bindViews(rootView);
            bindListeners();
            refreshProfile();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Failure to unregister is only logged, so the listener removal below still runs.
        try {
            AppSessionManager.unregisterLocalReceiver(activity, notiReceiver);
        } catch (Exception e) {
            Log.e(e);
        }
        MyApplication.getInstance().removeListener("LISTENER_CONTACT_PHOTO_UPLOAD", this);
    }

    @Override
    public void onPause() {
        super.onPause();
        InviteHelper.release();
    }

    @Override
    public void onResume() {
        // Nickname source matches pull-to-refresh: local IM data in IM mode, else the cache with a
        // staleness check.
        if (ConfigConstants.APP_MODE == ConfigConstants.APP_MODE_IM) {
            loadLocalNickname();
        } else {
            refreshNicknameFromCache();
        }
        loadHeadImage();
        long lastSyncTimeStamp = MyApplication.getInstance()
                .preferences.getSyncOnconMeAppTime();
        long now = System.currentTimeMillis();
        // An empty list is filled from the cache or defaults at once, so the screen is not blank
        // while a sync is pending.
        if (adapter.getItemCount() == 0) {
            loadCachedApps();
        }
        // Syncs when no sync has ever been recorded (time 0), the interval has passed since the
        // last one, or the changed flag is set.
        if (lastSyncTimeStamp == 0 || now - lastSyncTimeStamp > ConfigConstants.ME_APPS_SYNC_INTERVAL ||
                ConfigConstants.ME_APPS_CHANGED) {
            // The flag is reset before fetching, so one change causes only one extra sync.
            if (ConfigConstants.ME_APPS_CHANGED) ConfigConstants.ME_APPS_CHANGED = !ConfigConstants.ME_APPS_CHANGED;
            fetchAppData();
        }
        super.onResume();
    }

    private void showAppGroups(ArrayList<MoreFragmentAppGroupData> groupDatas) {
        // A null or empty list shows the defaults instead.
        if (groupDatas != null && groupDatas.size() > 0) {
            buildAppGroups(groupDatas);
        } else {
            buildDefaultApps();
        }
    }

    /**
     * When the config is enabled, a friend-circle group is put at index 0 of the given list. Each
     * non-null group with entries becomes a "title" row followed by its apps, each app's idx set
     * to its position in its group, and a "bottom" row ends the list. Example: groups [[A,B],[C]]
     * give "title", A(0), B(1), "title", C(0), "bottom".
     */
    private synchronized void buildAppGroups(ArrayList<MoreFragmentAppGroupData>
                                                     groupDatasList) {
        if (AppSessionManager.isConfigEnabled()) {
            // The friend-circle group is inserted into the caller's list itself, so a list loaded
            // from the cache gains it too.
            if (groupDatasList == null) {
                groupDatasList = new ArrayList<>();
            }
            MoreFragmentAppGroupData d = new MoreFragmentAppGroupData();
            d.groupDatas = new ArrayList<>();
            PersonAppData data = new PersonAppData();
            data.app_type = "onconme";
            data.app_name = activity.getString(R.string.fc_title);
            data.app_load_url = "oncon/me/friendcircle";
            d.groupDatas.add(data);
            groupDatasList.add(0, d);
        }
        // Reached with null only when the config is disabled and a null list was passed.
        if (groupDatasList == null) {
            Log.d("groupDatasList is null");
            return;
        }
        Log.d("groupDatasList's size:" + groupDatasList.size());
        // An empty list returns before items is cleared, so the rows already shown stay.
        if (groupDatasList.size() == 0) {
            return;
        }
        items.clear();
        for (int i = 0; i < groupDatasList.size(); i++) {
            MoreFragmentAppGroupData itemGp = groupDatasList.get(i);
            // Null groups are skipped, and groups with null or empty entries add no title row.
            if (itemGp == null) {
                continue;
            }
            ArrayList<PersonAppData> itemAps = itemGp.groupDatas;
            if (itemAps != null && itemAps.size() > 0) {
                items.add("title");
                int idx = 0;
                for (PersonAppData app : itemAps) {
                    app.idx = idx;
                    items.add(app);
                    idx++;
                }
            }
        }
        // "bottom" is added only when at least one row exists.
        if (items.size() > 0) {
            items.add("bottom");
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the fallback list: a group of switch-controlled entries and a settings group that is
     * always added; buildAppGroups prepends the optional friend-circle group. If every switch is
     * off, the switch group stays empty and gets no row.
     */
    private void buildDefaultApps() {
        ArrayList<MoreFragmentAppGroupData> groupDatasList = new ArrayList<>();
        MoreFragmentAppGroupData switchGrop = new MoreFragmentAppGroupData();
        groupDatasList.add(switchGrop);
        switchGrop.groupDatas = new ArrayList<>();
        // Each enabled flag adds one entry, in this fixed order.
        if (ConfigConstants.SHOW_CUSTOMER) {
            PersonAppData appData = new PersonAppData();
            appData.app_type = "onconme";
            appData.app_name = activity.getString(R.string.customer);
            appData.app_load_url = "oncon/me/customer";
            switchGrop.groupDatas.add(appData);
        }
        if (ConfigConstants.SHOW_MY_FAVORITES) {
            PersonAppData appData = new PersonAppData();
            appData.app_type = "onconme";
            appData.app_name = activity.getString(R.string.my_coll);
            appData.app_load_url = "oncon/me/myfavorites";
            switchGrop.groupDatas.add(appData);
        }
        if (ConfigConstants.SHOW_TELL_FRIEND) {
            PersonAppData appData1 = new PersonAppData();
            appData1.app_type = "onconme";
            appData1.app_name = activity.getString(R.string.tell_friend);
            appData1.app_load_url = "oncon/me/tellfriends";
            switchGrop.groupDatas.add(appData1);
        }
        if (ConfigConstants.SHOW_ADVICE) {
            PersonAppData appData2 = new PersonAppData();
            appData2.app_type = "onconme";
            appData2.app_name = activity.getString(R.string.my_question);
            appData2.app_load_url = "oncon/me/advice";
            switchGrop.groupDatas.add(appData2);
        }
        // The settings group is always added, so the default list always produces at least a
        // title, the settings row and a bottom row.
        MoreFragmentAppGroupData settingGrop = new MoreFragmentAppGroupData();
        groupDatasList.add(settingGrop);
        settingGrop.groupDatas = new ArrayList<>();
        PersonAppData appData3 = new PersonAppData();
        appData3.app_type = "onconme";
        appData3.app_name = activity.getString(R.string.setting);
        appData3.app_load_url = "oncon/me/settings";
        settingGrop.groupDatas.add(appData3);
        buildAppGroups(groupDatasList);
    }

    private void loadCachedApps() {
        MoreCustomBean moreCustomBean2;
        // Returns a MoreCustomBean from the cache; a missing bean or null groups fall back to the
        // defaults.
        moreCustomBean2 = (MoreCustomBean) ObjectLoader.readObject(CACHE_KEY_ME_DATA,
                MyApplication.getInstance());
        if (moreCustomBean2 != null && moreCustomBean2.moreFragmentAppGroupDatas != null) {
            Log.d("moreCustomBean2 and moreCustomBean2.moreFragmentAppGroupDatas are not " +
                    "empty");
            // A cached empty list also ends up in buildDefaultApps, through showAppGroups.
            showAppGroups(moreCustomBean2.moreFragmentAppGroupDatas);
        } else {
            Log.d("moreCustomBean2 or moreCustomBean2.moreFragmentAppGroupDatas is empty");
            buildDefaultApps();
        }
    }

    private void loadLocalNickname() {
        try {
            // Any Throwable from the IM lookup is logged, and the view keeps its previous text.
            nicknameView.setText(ImData.getInstance().getUserManager().getNickname
                    (UserSession.getInstance().getAccount()));
        } catch (Throwable e) {
            Log.e(e);
        }
    }

    private void fetchNickname() {
        // Does nothing when nickname sync is disabled.
        if (ConfigConstants.NICKNAME_SYNC_ENABLED) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_NICKNAME_CACHED;
                    handler.sendMessage(msg);
                    msg = null;

                    ApiClient apiClient = new ApiClient(MyApplication.getInstance());
                    ApiResult dc = apiClient.queryNickname(
                            StringUtil2.getMobile(UserSession.getInstance()
                                    .getAccount()));
                    // A null result sends no message, so the cached nickname or loading
                    // placeholder shown earlier stays.
                    if (dc != null) {
                        msg = handler.obtainMessage();
                        msg.what = MSG_NICKNAME;
                        msg.obj = dc;
                        handler.sendMessage(msg);
                    }
                }
            }).start();
        }
    }

    /**
     * When app sync is disabled, only the refresh spinner is stopped.
     */
    private void fetchAppData() {
        if (ConfigConstants.ME_APPS_SYNC_ENABLED) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ApiClient apiClient = new ApiClient(MyApplication.getInstance());
                    ApiResult dc = apiClient.queryMeApps(StringUtil2.getMobile
                            (UserSession.getInstance().getAccount()));
                    // A null result only stops the refresh spinner.
                    if (dc != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_APP_DATA;
                        msg.obj = dc;
                        handler.sendMessage(msg);
                    } else {
                        // Stopping the spinner is posted to the handler, so the view is not
                        // touched from the worker thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);
                            }
                        });
                    }
                }
            }).start();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    private void loadHeadImage() {
        // Loads the avatar for the current account into avatarView.
        HeadImageLoader.loadHead(avatarView, UserSession.getInstance().getAccount());
    }
}
