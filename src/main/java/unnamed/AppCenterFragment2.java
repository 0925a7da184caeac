/*
 * Runs an app-center screen with a title bar, an organisation switcher, a manage button, a
 * horizontal workbench strip, a three-column shortcut grid and a main app list. Loading work runs
 * on short-lived background threads (app list, version check, notification counts, permission
 * check). Each thread is guarded by its own AtomicBoolean, so a call made while one is running is
 * dropped. Threads publish results by swapping volatile fields or filling plain lists, then post a
 * message code to the handler, which rebuilds the adapters' lists in updateView. Broadcast
 * receivers and application listeners are registered once after the views exist and are released
 * in onDestroy.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.appcenter.MngView;
import com.ralreno.oncon.activity.appcenter.OrgView;
import com.ralreno.oncon.activity.appcenter.data.WorkbenchData;
import com.ralreno.oncon.activity.appcenter.data.WorkbenchModuleData;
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
 * The fragment holds all screen state in public fields. Background threads and the handler read
 * and write these fields directly, mostly through the static accessors below.
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat", "InflateParams"})
public class AppCenterFragment2 extends BaseFragment implements NotiListener, CompanyListCallback {
	// Inflated only on the first onCreateView and reused afterwards, so all initialisation in that
	// first branch runs once per fragment instance.
	public View rootView;
	
	public FragmentBaseActivity activity;
	
	public FrameLayout topLayout;
	public SwipeRefreshLayout swipeRefreshLayout;
	public OrgView orgView;
	public MngView mngView;
	public NoEnterAccountPromptView noEnterAccountPromptView;
	
	public RecyclerView appRecyclerView;  //内容列表
	// 列表内容：广告列表、PersonAppCategoryData（一级标题）、PersonAppData（应用）、工作台模块列表，以及末尾的"unknown"标记
	public List<Object> appItems = new ArrayList<>();
	public AppAdapter appAdapter;
	
	public RecyclerView topRecyclerView; //顶部应用列表
	public AppAdapter topAdapter;
	public List<Object> topItems = new ArrayList<>(); //顶部应用列表数据
	
	public RecyclerView benchRecyclerView; //工作台列表
	public BenchAdapter benchAdapter;
	
	public AppDataManager appDataManager;
	public AppPrefs categoryDataManager;
	public WorkbenchManager workbenchDataManager;
	public MemberDao memberDao;
	public MemberData memberData;
	public List<AppAdData> adItems = new ArrayList<>();
	public ViewPager viewPager;
	
	// Replaced as a whole by loadAppInfo rather than edited in place. Readers on the main thread
	// therefore see either the old list or the finished new one.
	public volatile ArrayList<PersonAppCategoryData> categories = new ArrayList<>(); //应用类别列表
	// Swapped for a fresh copy by loadAppInfo and refreshNotiNum. onAppNotiChanged and
	// onAppNotiReceived look up keys in it.
	public volatile HashMap<String, PersonAppNotiData> appNotiMap = new HashMap<>();
	// Rebuilt by updatePackages; used by the version comparison in loadAppInfo and
	// refreshNewVersion.
	public volatile List<PackageInfo> packageInfos = new ArrayList<>();
	// Filled off the main thread by initTopApps and copied into topItems on the main thread by
	// updateView, so the adapter's list only changes on the main thread.
	public List<PersonAppData> topApps = new ArrayList<>(); //顶部应用列表

	// When workbenches are enabled, index 0 always holds the synthetic entry with id "-1" added by
	// initWorkbenches. benchWorkbenches is the copy handed to the bench adapter and is refreshed
	// in updateView.
	public List<WorkbenchData> workbenches = new ArrayList<>();
	public List<WorkbenchData> benchWorkbenches = new ArrayList<>();
	public List<WorkbenchModuleData> workbenchModules = new ArrayList<>(); //工作台模块列表
	public List<CompanyData> companies = new ArrayList<>();
	public MoreMenu morePopupMenu;
	public String enterId;
	public String enterCode;
	public boolean visible = false;
	public boolean refreshing = false;
	
	// Set while loadAppInfo's worker thread runs; a second call during that time starts no new
	// thread.
	public AtomicBoolean loadingApps = new AtomicBoolean(false);
	
	
	//广播监听
	public OnNotiReceiver myAppNotiReceiver;
	public OnNotiReceiver myEnterNotiReceiver;
	public OnNotiReceiver notiDialogReceiver;
	public OnNotiReceiver myCompanyNotiReceiver;
	
	//常数定义
	public static final int MSG_REFRESH_DONE = 0x04;  // 刷新完成
	public static final int MSG_RELOAD_MENU = 0x05;   // 重新加载数据
	public static final int MSG_SHOW_MNG = 0x06;	// 显示管理按钮
	public static final int MSG_REFRESH_ADAPTER = 0x07;		//刷新列表视图
	public static final int MSG_REFRESH_ALL = 0x08;		//刷新全部视图
	public static final int MSG_NONE = 0x01;	// 无
	public static final int MSG_NO_COMPANY = 0x02;	// 公司id无效
	public static final int MSG_LOAD_APPS = 0x03;	// 读取应用列表
	// Shared monitor for the lazy creation of categoryDataManager and workbenchDataManager. Being
	// static, it is shared by every instance of this fragment.
	public static final Object lock = new Object();

	// Created with the no-argument Handler constructor, so it runs messages on the looper of the
	// thread that constructs the fragment.
	public AppCenterHandler handler = new AppCenterHandler(this);
	// Dispatches the message codes above. Workers call back here instead of touching views from
	// their own thread.
	public class AppCenterHandler extends Handler{
		public WeakReference<AppCenterFragment2> activityRef;
		public AppCenterHandler(AppCenterFragment2 fragment){
			this.activityRef = new WeakReference<>(fragment);
		}
		@Override
		public void handleMessage(Message msg) {
			AppCenterFragment2 fragment = (AppCenterFragment2) this.activityRef.get();
			switch (msg.what) {
				// Posted at the end of every company-list result, success or not, so the
				// pull-to-refresh spinner always stops.
				case MSG_REFRESH_DONE:
					getSwipeRefresh(AppCenterFragment2.this).setRefreshing(false);
					break;
				case MSG_NO_COMPANY:
					getHostActivity(fragment).toastToMessage(R.string.inexistent_company);
					break;
				// Passes true, which forces loadData into a full refresh instead of reusing cached
				// data.
				case MSG_RELOAD_MENU:
					refreshAll(true);
					break;
				case MSG_SHOW_MNG://显示管理员菜单
					// In list mode the manage entry is drawn by the list adapter, so the adapter
					// is redrawn and the floating button stays hidden; in grid mode the button is
					// shown.
					if (AppConfig.categoryListMode){
						getAppAdapter(AppCenterFragment2.this).notifyDataSetChanged();
						getMngView(AppCenterFragment2.this).setVisibility(View.GONE);
					} else{
						getMngView(AppCenterFragment2.this).setVisibility(View.VISIBLE);
					}
					break;
				case MSG_LOAD_APPS:
					loadAppList(fragment);
					break;
				case MSG_REFRESH_ADAPTER:
					getAppAdapter(AppCenterFragment2.this).notifyDataSetChanged();
					break;
				case MSG_REFRESH_ALL:
					refreshViewsStatic(AppCenterFragment2.this);
					break;
				default:
					break;
			}
		}
	}
	// Static accessors that forward to fields and private methods; the handler, listeners and
	// worker threads reach fragment state through them.
	public static String getEnterCode(AppCenterFragment2 appCenterFragment2) {
		return appCenterFragment2.enterCode;
	}
	public static AppCenterHandler getHandler(AppCenterFragment2 fragment){
		return fragment.handler;
	}
	public static void refreshVersionState(AppCenterFragment2 fragment){
		fragment.refreshNewVersion();
	}
	public static void loadAppList(AppCenterFragment2 fragment){
		fragment.loadAppInfo();
	}
	public static AppAdapter getAppAdapter(AppCenterFragment2 fragment){
		return fragment.appAdapter;
	}
	public static SwipeRefreshLayout getSwipeRefresh(AppCenterFragment2 fragment){
		return fragment.swipeRefreshLayout;
	}
	public static ArrayList getCategories(AppCenterFragment2 fragment){
		return fragment.categories;
	}
	public static List getPackageInfos(AppCenterFragment2 fragment){
		return fragment.packageInfos;
	}
	public static void refreshPackages(AppCenterFragment2 fragment){
		fragment.updatePackages();
	}
	public static List getAppItems(AppCenterFragment2 fragment){
		return fragment.appItems;
	}
	public static List getAdItems(AppCenterFragment2 fragment){
		return fragment.adItems;
	}
	public static AppDataManager getAppDataManager(AppCenterFragment2 fragment){
		return fragment.appDataManager;
	}
	public static HashMap getAppNotiMap(AppCenterFragment2 fragment){
		return fragment.appNotiMap;
	}
	public static FragmentBaseActivity getHostActivity(AppCenterFragment2 fragment){
		return fragment.activity;
	}
	public static MoreMenu getMorePopupMenu(AppCenterFragment2 fragment){
		return fragment.morePopupMenu;
	}
	public static void initTopAppsStatic(AppCenterFragment2 fragment){
		fragment.initTopApps();
	}
	public static void initWorkbenchesStatic(AppCenterFragment2 fragment){
		fragment.initWorkbenches();
	}
	public static void loadBenchModulesStatic(AppCenterFragment2 fragment){
		fragment.loadBenchModules();
	}
	public static void refreshViewsStatic(AppCenterFragment2 fragment){
		fragment.updateView();
	}
	public static MngView getMngView(AppCenterFragment2 fragment){
		return fragment.mngView;
	}

	// Rebuilds the three fixed shortcut entries, with idx 0, 1 and 2 in display order. Each entry
	// is parsed from a fixed JSON literal and then given a local drawable. It runs on
	// loadAppInfo's worker thread.
	private void initTopApps(){
		if(AppConfig.showTopApps){
			topApps.clear();
			//手动添加日程应用
			PersonAppData ri = new PersonAppData();
			ri.parseFromJsonString("{\"app_id\":\"YOUR_CALENDAR_APP_ID\",\"app_name\":\"日历\",\"app_type\":\"web\",\"app_version\":\"1.0.0\",\"app_logo\":\"http://www.appvendor.example/appsImages/AppIcon_yxCalendar.png\",\"app_rel_time\":\"2020-12-04 14:52:51.0\",\"app_author\":\"vendor\",\"app_remarks\":\"\",\"app_desc_url\":\"\",\"install_url\":\"\",\"load_url\":\"http://meeting.collab.example/calendarApp/portal_manager/index\",\"packagename\":\"\",\"transact_key\":\"YOUR_TRANSACT_KEY\",\"comm_param\":\"\",\"app_class1_name\":\"\",\"app_class1_priority\":0,\"app_class1_code\":\"\",\"app_class2_name\":\"\",\"app_class2_priority\":0,\"app_class2_code\":\"\",\"priority\":0,\"attr_code\":100,\"attr_name\":\"我的办公\",\"browser\":\"in\"}");
			ri.app_logo_resid = R.drawable.my_appcenter_topapp_cal;
			// Only the calendar entry carries day text; timeReceiver finds this entry by its
			// drawable id and updates the text when the date or time zone changes.
			ri.app_logo_txt = DateUtil.getDayText(new Date());
			ri.position = "TOP";
			ri.idx = 0;
			topApps.add(ri);
			//手动添加代办应用
			PersonAppData todo = new PersonAppData();
			todo.parseFromJsonString("{\"app_id\":\"YOUR_TODO_APP_ID\",\"app_name\":\"待办\",\"app_type\":\"weex\",\"app_version\":\"1.0.0\",\"app_logo\":\"http://dfs.collab.example/group1/M00/00/11/CsoKyVwk06KALDtmAAAI9Tm2Dcg259.png\",\"app_rel_time\":\"2018-12-27 21:25:40.0\",\"app_author\":\"developer\",\"app_remarks\":\"\",\"app_desc_url\":\"\",\"install_url\":\"\",\"load_url\":\"http://www.appvendor.example/weexApp/todo/index.js\",\"packagename\":\"\",\"transact_key\":\"YOUR_TRANSACT_KEY\",\"comm_param\":\"\",\"app_class1_name\":\"\",\"app_class1_priority\":0,\"app_class1_code\":\"\",\"app_class2_name\":\"\",\"app_class2_priority\":0,\"app_class2_code\":\"\",\"priority\":0,\"attr_code\":100,\"attr_name\":\"我的办公\",\"browser\":\"in\"}");
			todo.app_logo_resid = R.drawable.my_appcenter_topapp_todo;
			todo.position = "TOP";
			todo.idx = 1;
			topApps.add(todo);
			//手动添加任务应用
			PersonAppData app = new PersonAppData();
			app.parseFromJsonString("{\"app_id\":\"YOUR_TASK_APP_ID\",\"app_name\":\"任务\",\"app_type\":\"weex\",\"app_version\":\"1.0.0\",\"app_logo\":\"http://dfs.collab.example/group1/M00/A3/A8/CsoKylwtrZuAcmY6AAAICeh8sW4414.png\",\"app_rel_time\":\"2018-12-27 21:27:37.0\",\"app_author\":\"developer\",\"app_remarks\":\"\",\"app_desc_url\":\"\",\"install_url\":\"\",\"load_url\":\"http://www.appvendor.example/weexApp/task/index.js\",\"packagename\":\"\",\"transact_key\":\"YOUR_TRANSACT_KEY\",\"comm_param\":\"\",\"app_class1_name\":\"\",\"app_class1_priority\":0,\"app_class1_code\":\"\",\"app_class2_name\":\"\",\"app_class2_priority\":0,\"app_class2_code\":\"\",\"priority\":0,\"attr_code\":100,\"attr_name\":\"我的办公\",\"browser\":\"in\"}");
			app.app_logo_resid = R.drawable.my_appcenter_topapp_task;
			app.position = "TOP";
			app.idx = 2;
			topApps.add(app);
		}
		
	}
	// Loads the modules of the selected workbench. Index 0 is the synthetic all-members entry,
	// which has no modules, so the list stays empty. A failure is logged and also leaves the list
	// empty. It depends on initWorkbenches having already clamped selectedIndex.
	private void loadBenchModules(){
		if(AppConfig.workbenchEnabled){
			workbenchModules.clear();
			if(benchAdapter.selectedIndex==0){
				return;
			}
			try{
				workbenchModules.addAll(getWorkbenchManager().getModules(workbenches.get(benchAdapter.selectedIndex).workbenchId));
			}catch(Throwable e){
				Log.error(e);
			}
		}
	}
	// Puts the synthetic entry first, then the stored workbenches, then clamps the adapter
	// selection. Example: selectedIndex 3 with two stored workbenches gives a size of 3 and a
	// highest index of 2, so the selection resets to 0.
	private void initWorkbenches(){
		if(AppConfig.workbenchEnabled){
			workbenches.clear();
			//手动添加全员
			WorkbenchData allbd = new WorkbenchData();
			allbd.workbenchId = "-1";
			allbd.workbenchName = "全员";
			workbenches.add(allbd);
			workbenches.addAll(getWorkbenchManager().getWorkbenches());
			if(benchAdapter.selectedIndex > workbenches.size()-1){
				benchAdapter.selectedIndex = 0;
			}
		}
		
	}


	// Binds the views and builds the three adapters. It must run before registerReceivers and
	// refreshAll, which use mngView, appAdapter and the title bar.
	public void initViews(View view) {
		mTitleView = (CustomWebTitleView) view.findViewById(R.id.title);

		topLayout = (FrameLayout) view.findViewById(R.id.topLayout);
		
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pull_refresh_scrollview);
		// The flag set here is read and cleared in onCompanyListResult, which turns a successful
		// non-empty company list into a forced reload.
		swipeRefreshLayout.setOnRefreshListener(() -> {
			refreshing = true;
			DataSyncHelper.sync();
		});
		
		orgView = (OrgView) view.findViewById(R.id.org);
		
		mngView = (MngView) view.findViewById(R.id.mng);
		
		appRecyclerView = (RecyclerView) view.findViewById(R.id.rv);
		GridLayoutManager gridLayoutManager;
		
		if (AppConfig.categoryListMode) {
			gridLayoutManager = new GridLayoutManager(activity, 1);
			appRecyclerView.setBackgroundColor(Color.TRANSPARENT);
		} else {
			appRecyclerView.setBackgroundColor(Color.WHITE);
			// Grid mode uses 12 spans so that items of different widths can share a row.
			gridLayoutManager = new GridLayoutManager(activity, 12);
			gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// 12列网格：类型3占4列，类型5占3列，其余占满一行
					switch (getAppAdapter(AppCenterFragment2.this).getItemViewType(position)) {
						case 3:
							return 4;
						case 5:
							return 3;
						default:
							return 12;
					}
				}
			});
		}
		appRecyclerView.setLayoutManager(gridLayoutManager);
		appAdapter = new AppAdapter(activity, appItems);
		appAdapter.appDataManager = appDataManager;
		// After a successful delete the list reloads without forcing a network refresh, since
		// refreshAll gets false.
		appAdapter.onDeleteListener = result -> {
			if (result) {
				refreshAll(false);
				toastToMessage(R.string.delete_app_seccess);
			} else {
				toastToMessage(R.string.delete_app_fail);
			}
		};
		appAdapter.memberData = memberData;
		appAdapter.viewPager = viewPager;
		appAdapter.refreshLayout = swipeRefreshLayout;
		appRecyclerView.setAdapter(appAdapter);
		appRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				//仅在列表位于顶部时允许下拉刷新，避免与RecyclerView滑动冲突
				getSwipeRefresh(AppCenterFragment2.this).setEnabled( recyclerView.getChildCount() == 0 || recyclerView.getChildAt(0).getTop() >= 0);
			}
		});

		//初始化工作台适配器
		benchRecyclerView = (RecyclerView) view.findViewById(R.id.bench);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
		benchRecyclerView.setLayoutManager(linearLayoutManager);
		benchAdapter = new BenchAdapter(activity, benchWorkbenches);
		benchAdapter.onItemClickListener = new BenchAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				MyApplication.getInstance().settings.setWorkbenchPos(position);  //保存位置
				refreshAll(false);
			}
		};
		benchRecyclerView.setAdapter(benchAdapter);

		//初始化顶部应用适配器
		topRecyclerView = (RecyclerView) view.findViewById(R.id.toprv);
		// Three columns match the three fixed shortcuts, which therefore fill one row.
		GridLayoutManager gridLayoutManager1 = new GridLayoutManager(activity, 3);
		topRecyclerView.setLayoutManager(gridLayoutManager1);
		topAdapter = new AppAdapter(activity, topItems);
		//设置适配器的应用管理器与成员数据
		topAdapter.appDataManager = appDataManager;
		topAdapter.memberData = memberData;
		topRecyclerView.setAdapter(topAdapter);

		//处理titlebar
		if (AppConfig.showTitleRightButton) {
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
		initEmptyView(view);
	}
	private void initEmptyView(View view){
		
	}
	
	@Override
	public void onAppListChanged(){
		handler.sendEmptyMessage(MSG_LOAD_APPS);
	}

	@Override
	public void onCompanyListResult(ApiResult api){
		if(api != null && api.isSuccess()){
			ArrayList list = (ArrayList) api.getData();
			if(list != null && list.size()>0){
				if(refreshing){
					handler.sendEmptyMessage(MSG_RELOAD_MENU);
					refreshing = false;
				}
			}else{
				handler.sendEmptyMessage(MSG_NO_COMPANY);
			}
		}
		handler.sendEmptyMessage(MSG_REFRESH_DONE);
	}

	@Override
	public void onAppNotiChanged(String appId){
		if(appNotiMap.containsKey(appId)){
			refreshNotiNum();
		}
	}
	
	// Each OnNotiReceiver routes one action string back to this fragment, and finishNoti acts on
	// it. This needs rootView and activity, so it is called after initViews in onCreateView.
	public void registerReceivers(){	
		// 监听我的应用列表变化
		myAppNotiReceiver = new OnNotiReceiver();
		myAppNotiReceiver.addNotiListener("ONCON_MYAPP_CHANGEED", AppCenterFragment2.this);
		IntentFilter app_filter = new IntentFilter("ONCON_MYAPP_CHANGEED");
		AppSessionManager.registerLocalReceiver(activity, myAppNotiReceiver, app_filter);
		
		// 监听我的企业变化
		myEnterNotiReceiver = new OnNotiReceiver();
		myEnterNotiReceiver.addNotiListener("ONCON_MYENTER_CHANGEED", AppCenterFragment2.this);
		IntentFilter enter_filter = new IntentFilter("ONCON_MYENTER_CHANGEED");
		AppSessionManager.registerLocalReceiver(activity, myEnterNotiReceiver, enter_filter);
		
		// 监听我的公司变化
		myCompanyNotiReceiver = new OnNotiReceiver();
		myCompanyNotiReceiver.addNotiListener("ONCON_MYCOMMANY_CHANGEED", AppCenterFragment2.this);
		IntentFilter company_filter = new IntentFilter("ONCON_MYCOMMANY_CHANGEED");
		AppSessionManager.registerLocalReceiver(activity, myCompanyNotiReceiver, company_filter);
		
		// 监听notidialog
		notiDialogReceiver = new OnNotiReceiver();
		notiDialogReceiver.addNotiListener("ONCON_NOTI_DIALOG", AppCenterFragment2.this);
		IntentFilter dialog_filter = new IntentFilter("ONCON_NOTI_DIALOG");
		AppSessionManager.registerLocalReceiver(activity, notiDialogReceiver, dialog_filter);

		// 点击事件监听
		rootView.findViewById(R.id.yxTitle_Left_LL_RL).setOnClickListener(
				this);
		rootView.findViewById(R.id.yxTitle_Left_LL_TV).setOnClickListener(
				this);
		rootView.findViewById(R.id.yxTitle_Right_LL_RLRight)
				.setOnClickListener(this);
		rootView.findViewById(R.id.yxTitle_Left_LL).setOnClickListener(
				this);

		// packagemnaer变化为了给版本更新用
		packageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String packageName = intent.getDataString().substring(8);
				if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
					refreshVersionState(AppCenterFragment2.this);
				}
				if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
					refreshVersionState(AppCenterFragment2.this);
				}
			}
		};
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: data URI, and without this scheme the filter would
		// not match them.
		filter.addDataScheme("package");
		activity.registerReceiver(packageReceiver, filter);

		// Registers with the application under two keys; onDestroy removes both.
		MyApplication.getInstance().registerListener("LISTENER_SYNC_COMPANYLIST", this);
		MyApplication.getInstance().registerListener("LISTENER_APP_NOTI", this);

		// 注册时间广播
		registerTimeReceiver();
	}
	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == R.id.yxTitle_Right_LL_RLRight) { // 右侧按钮
			if(AppConfig.nfcEnabled){
				showMoreMenu();
			}else{
				DeviceInfo.startScan(activity);
			}
		}else if(view.getId() == R.id.yxTitle_Left_LL_RL) { //返回
            activity.finish();
		}
	}
	
	
	// The menu object is created once and reused; its click listener is set again on every show.
	// Each handled item dismisses the menu after acting.
	private void showMoreMenu(){
		if(morePopupMenu==null){
			morePopupMenu = new MoreMenu(activity);
		}
		morePopupMenu.setOnMenuItemClickListener(new MoreMenu.MenuItemListener(){
			@Override
    		public void onMenuItemClick(int id){
            	if (id == R.id.scan_TV) {// 扫一扫
            		DeviceInfo.startScan(getHostActivity(AppCenterFragment2.this));
            		getMorePopupMenu(AppCenterFragment2.this).dismiss();
            	} else if (id == R.id.chip_TV) {// 芯片授权
            		Intent intent = new Intent(getHostActivity(AppCenterFragment2.this), WebViewActivity.class);
            		intent.putExtra("url", AppConfig.nfcAuthUrl);
    				intent.putExtra("title", getHostActivity(AppCenterFragment2.this).getString(R.string.nfc_title));
    				getHostActivity(AppCenterFragment2.this).startActivity(intent);
            		getMorePopupMenu(AppCenterFragment2.this).dismiss();
            	}
			}
		});
		morePopupMenu.show(topLayout);
		
	}
	
	
	/*返回键处理*/
	public boolean handleBackKey(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppSessionManager.goToLauncher(activity);
			return true;
		}
		return false;
	}
	
	
	
	public AtomicBoolean loadingVersion = new AtomicBoolean(false);
	public AtomicBoolean loadingNotiNum = new AtomicBoolean(false);
	// Synchronized on the fragment so that worker threads calling it at the same time replace
	// packageInfos one after the other.
	private synchronized void updatePackages() {
    	packageInfos = new ArrayList<>(appDataManager.getInstalledPackages());
	}
	
	@Override
    public void showNoEnterAccountPromptView(){
    	if(checkingNoEnter.compareAndSet(false, true)){
    		for(int i = 0; i < topLayout.getChildCount(); i++){ 
    			View view = topLayout.getChildAt(i); 
    			if(view instanceof NoEnterAccountPromptView){
    				topLayout.removeView(view);
    			}
    		}
    		if(canDealByUserRole()){
    			swipeRefreshLayout.setEnabled(true);
    			appRecyclerView.setEnabled(true);
    			mTitleView.rightLayout.setEnabled(true);
    			mTitleView.leftLayout.setEnabled(true);
    		}else{
    			if(noEnterAccountPromptView == null){
    				noEnterAccountPromptView = new NoEnterAccountPromptView(activity);
    			}
    			topLayout.addView(noEnterAccountPromptView);
    			swipeRefreshLayout.setEnabled(false);
    			appRecyclerView.setEnabled(false);
    			mTitleView.rightLayout.setEnabled(false);
    			mTitleView.leftLayout.setEnabled(false);
    		}
    		checkingNoEnter.set(false);
    	}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		visible = true;
		ClickStatistics.onEvent(EventIds.APP_CENTER_VIEW);
		ClickStatistics.onAppEvent(MyApplication.getInstance(), EventIds.APP_CENTER_ENTER,null,null);
		showNoEnterAccountPromptView();
	}
	
	@Override
    public void finishNoti(String noti){ 
        super.finishNoti(noti);
        if("ONCON_MYAPP_CHANGEED".equals(noti)){
        	refreshAll(false);
        	hideProgressDialog();
        }
        if("ONCON_MYENTER_CHANGEED".equals(noti)){
        	companies.clear();
    		companies.addAll(getCategoryManager().getCompanies());
        	loadUserInfo();
        	updateTitle();
        	handler.sendEmptyMessage(MSG_RELOAD_MENU);
        }
        if("ONCON_NOTI_DIALOG".equals(noti)){
        	loadUserInfo();
        }
	}

	@Override
	public void onAppNotiReceived(String notiType, String content){
		PersonAppNotiData appNotiData = PersonAppNotiData.parse(notiType, content);
		if(appNotiMap.containsKey(notiType) && appNotiMap.get(notiType).num == appNotiData.num){
			return;
		}
		refreshNotiNum();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState){
		if (rootView != null) {
			// A view can have only one parent, so a reused rootView is detached from the old
			// container before being returned.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.activity_app_centre, container, false);
			activity = (FragmentBaseActivity) getActivity();
			appDataManager = new AppDataManager(activity);
			memberDao = new MemberDao(UserSession.getInstance().getAccount());
			memberData = new MemberData();
			loadUserInfo();
			initViews(rootView);
			refreshAll(false);//刷新全部数据
			registerReceivers();//注册广播
			updateTitle();
		}
		// The back icon depends on the host activity's current intent and is rechecked on every
		// call, including the reuse path.
		if(activity.getIntent()!=null&&activity.getIntent().getBooleanExtra("needBack", false)){
			mTitleView.setLeftViewOfLeftLL(R.drawable.ic_back);
		}
		return rootView;
	}
	private void updateTitle(){
		// A non-empty stored value overrides the default title string.
		String ent = PrefUtil.getString(activity,"appstore");
		if(TextUtils.isEmpty(ent)){
			ent = activity.getString(R.string.appstore);
		}
		mTitleView.setYxTitleCenterTxt(ent);
		mTitleView.setLeftViewImgOfLeftLLVisible(false);
	}
	// Runs on the handler's thread and rebuilds every adapter list from the fields the workers
	// filled. Any exception is logged and may leave appItems partly rebuilt.
	private void updateView(){
		try{
			appItems.clear();
			// The switcher is shown when no enterprise id is stored, or when the enter code is
			// "9999" and the config does not show the organisation for it.
			if(TextUtils.isEmpty(MyApplication.getInstance().settings.getEnterId()) || ("9999".equals(enterCode)&&!AppConfig.showOrgInDefaultEnter)) {
				orgView.setVisibility(View.VISIBLE);
				orgView.refresh();
			}else{
				//显示企业列表切换插件
				companies.clear();
				companies.addAll(getCategoryManager().getCompanies());
				// With zero or one company there is nothing to switch to, so the switcher is
				// hidden.
				if(companies == null || companies.size()<=1){
					orgView.setVisibility(View.GONE);
				}else{
					orgView.setVisibility(View.VISIBLE);
					orgView.refresh();
				}
			}
			
			// Hidden without manage permission for the current enter code, and always hidden in
			// list mode, where the handler manages the entry instead.
			if(!MyApplication.getInstance().settings.hasManagePermission(enterCode) || AppConfig.categoryListMode){
				mngView.setVisibility(View.GONE);
			}else{
				mngView.setVisibility(View.VISIBLE);
			}

			//更新顶部应用适配器
			topItems.clear();
			topItems.addAll(topApps);
			topAdapter.notifyDataSetChanged();
			//更新工作台适配器
			benchWorkbenches.clear();
			benchWorkbenches.addAll(workbenches);
			benchAdapter.notifyDataSetChanged();
			//更新应用适配器
			if (benchAdapter.selectedIndex == 0) {
				//添加广告
				if(AppConfig.showAppAds && adItems.size()>0){
					appItems.add(adItems);
				}
				for (PersonAppCategoryData category : categories){
					appItems.add(category);
					if(!AppConfig.categoryListMode){
						appItems.addAll(category.list);
					}
				}

				//存在分类时，在末尾增加"unknown"标记
				if (categories.size()>0){
					appItems.add("unknown");
				}
			} else {
				// The whole module list is added as one item, followed by the marker; with no
				// modules the list stays empty.
				if (workbenchModules.size() > 0) {
					appItems.add(workbenchModules);
					appItems.add("unknown");
				}
			}
			appAdapter.notifyDataSetChanged();
		}catch (Throwable t){
			Log.error(t);
		}
	}
	//刷新新版本
	private void refreshNewVersion(){
		if (loadingVersion.compareAndSet(false, true)) {
			new Thread() {
				@Override
				public void run() {
					try {
						boolean needRefresh = false;
						boolean firstLoop = true;
						for (PersonAppCategoryData category : categories) {
							for (PersonAppData app : category.list) {
								// Installed packages are reread at most once per pass, just before
								// the first native app, so web-only lists never query the package
								// manager.
								if (app.isNative() && firstLoop) {
									refreshPackages(AppCenterFragment2.this);
									firstLoop = false;
								}
								boolean b = app.hasNewVersion;  //读取旧版本信息
								app.hasNewVersion = appDataManager.hasNewVersion(app, packageInfos);  //重新比较版本是否更新，获取最新状态
								if (app.hasNewVersion != b) {
									needRefresh = true;
								}
							}
						}
						// Only an actual change in some app's flag triggers a redraw.
						if (needRefresh) {
							getHandler(AppCenterFragment2.this).sendEmptyMessage(MSG_REFRESH_ADAPTER);
						}
					} catch (Exception e) {
						Log.error(e);
					} finally {
						loadingVersion.set(false);
					}
				}
			}.start();
		}
	}
	//刷新通知数据
	private void refreshNotiNum(){
		if (loadingNotiNum.compareAndSet(false, true)) {
			new Thread() {
				@Override
				public void run() {
					try {
						boolean needRefresh = false;
						HashMap<String, PersonAppNotiData> notiMap = new HashMap<>(appDataManager.getAppNotiMap());
						appNotiMap = notiMap;
						for (PersonAppCategoryData category : categories) {
							for (PersonAppData app : category.list) {
								//刷新新消息通知数据
								PersonAppNotiData notiData = notiMap.get(app.app_id);
								String s = app.appNotiNum;
								app.appNotiNum = notiData == null ? "0" : notiData.num + "";
								if (!app.appNotiNum.equalsIgnoreCase(s)) {
									needRefresh = true;
								}
							}
						}
						if (needRefresh) {
							getHandler(AppCenterFragment2.this).sendEmptyMessage(MSG_REFRESH_ADAPTER);
						}
					} catch (Exception e) {
						Log.error(e);
					} finally {
						loadingNotiNum.set(false);
					}
				}
			}.start();
		}
	}
	//获取用户入驻企业信息
	private void loadUserInfo(){
		enterCode = StringUtil2.nullToEmpty(MyApplication.getInstance().settings.getEnterCode());
		enterId = StringUtil2.nullToEmpty(MyApplication.getInstance().settings.getEnterId());
		memberData.mobile = UserSession.getInstance().getMobile();
		MemberData mem = memberDao.findMember(enterCode, memberData.mobile);
		if(mem != null){
			memberData.name = mem.name;
			memberData.enterid = mem.enterid;
		}else{
			memberData.name = "";
			memberData.enterid = "";
		}
		memberData.empid = StringUtil2.nullToEmpty(MyApplication.getInstance().settings.getEmpId());
        memberData.enter_code = enterCode;
	}
	public BroadcastReceiver packageReceiver;
	@Override
	public void onDestroy() {
		try{
			super.onDestroy();
			if (myAppNotiReceiver != null) {
				AppSessionManager.unregisterLocalReceiver(activity, myAppNotiReceiver);
			}
			if (myEnterNotiReceiver != null) {
				AppSessionManager.unregisterLocalReceiver(activity, myEnterNotiReceiver);
			}
			if (myCompanyNotiReceiver != null) {
				AppSessionManager.unregisterLocalReceiver(activity, myCompanyNotiReceiver);
			}
			if (notiDialogReceiver != null) {
				AppSessionManager.unregisterLocalReceiver(activity, notiDialogReceiver);
			}
			MyApplication.getInstance().unregisterListener("LISTENER_APP_NOTI", AppCenterFragment2.this);
			MyApplication.getInstance().unregisterListener("LISTENER_SYNC_COMPANYLIST", AppCenterFragment2.this);
			if (packageReceiver != null) {
				activity.unregisterReceiver(packageReceiver);
			}
			if (timeReceiver != null) {
				activity.unregisterReceiver(timeReceiver);
			}
			topLayout.removeAllViews();
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	@Override
	public void onHiddenChanged(boolean hidden){
		super.onHiddenChanged(hidden);
		// visible tracks whether the fragment is shown; onResume sets it true and onPause false.
		visible = !hidden;
	}

	@Override
	public void onPause(){
		super.onPause();
		visible = false;
	}


	
	
	// Shows a progress dialog only for a forced refresh while the fragment is visible to the user.
	// It then starts the shared list refresh and rechecks manage permission.
	private synchronized void refreshData(final boolean refreshing){
		if(refreshing && getUserVisibleHint()){
			showProgressDialog(R.string.wait,true);
		}
		AppListRefresher.refresh();
		loadPermission();
	}
	// Created lazily from the current account under the shared static lock, with a second null
	// check inside the lock so only one instance is built.
	private AppPrefs getCategoryManager(){
		if(categoryDataManager == null){
			synchronized(lock){
				if(categoryDataManager == null){
					categoryDataManager = new AppPrefs(UserSession.getInstance().getAccount());
				}
			}
		}
		return categoryDataManager;
	}
	public AtomicBoolean loadingPermission = new AtomicBoolean(false);
	// Before the check, permission is cleared and the button hidden, so nothing from an earlier
	// enterprise shows while the request runs. Only a "permissioned" value equal to the string
	// "true" grants it; a failed call, a missing key or any other value leaves it false.
	private void loadPermission(){
		if(!AppConfig.checkManagePermission){
			return;
		}
		if (loadingPermission.compareAndSet(false, true)) {
			mngView.setVisibility(View.GONE);
			MyApplication.getInstance().settings.setManagePermission(enterCode, false);
			appAdapter.notifyDataSetChanged();
			new Thread() {
				@Override
				public void run() {
					try {
						ApiResult apiResult = new PermissionApi(getHostActivity(AppCenterFragment2.this)).checkPermission(getHostActivity(AppCenterFragment2.this).getPackageName(), getEnterCode(AppCenterFragment2.this));
						if (apiResult.isSuccess()) {
							JSONObject root = (JSONObject) apiResult.getData();
							if (root.has("permissioned") && !root.isNull("permissioned")
									&& "true".equals(root.getString("permissioned"))) {
								MyApplication.getInstance().settings.setManagePermission(getEnterCode(AppCenterFragment2.this), true);
                                getHandler(AppCenterFragment2.this).sendEmptyMessage(MSG_SHOW_MNG);
							}
						}
					} catch (Exception e) {
						Log.error(e);
					} finally {
						loadingPermission.set(false);
					}
				}
			}.start();
		}
	}
	
	// Uses the same lazy, locked creation as getCategoryManager.
	private WorkbenchManager getWorkbenchManager(){
		if(workbenchDataManager == null){
			synchronized(lock){
				if(workbenchDataManager == null){
					workbenchDataManager = new WorkbenchManager(UserSession.getInstance().getAccount());
				}
			}
		}
		return workbenchDataManager;
	}
	
	
	// With assign set, or with no stored load time, a full refresh runs. Otherwise cached data is
	// shown first through loadAppInfo and a refresh follows only when the last load is older than
	// one day. An unparsable time keeps the 1970 default, so its age always exceeds the limit.
	private void loadData(boolean assign){
		if(assign){
			refreshData(true);
			return;
		}
		String time = MyApplication.getInstance().settings.getFreshPersonAppTime(enterCode);
		if(TextUtils.isEmpty(time)){
			refreshData(true);
		}else{
			Date last_load_date = new Date(0);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				last_load_date = formatter.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			loadAppInfo();
			// Example: a load 25 hours ago gives 90,000,000 ms, more than 86,400,000, so
			// refreshData(false) runs; a load 2 hours ago only rechecks permission.
			long t = System.currentTimeMillis() - last_load_date.getTime();
			// 距上次加载超过一天则重新刷新
			if(t > 24*60*60*1000L){
				visible = false;
				refreshData(false);
			}else{
				loadPermission();
			}
		}
	}
	// The worker runs its steps in order: shortcuts, then workbenches (which clamps the
	// selection), then modules, ads, notification counts and categories with per-app version and
	// count. Only then does it publish categories and post MSG_REFRESH_ALL. Any exception skips
	// publishing, and the guard is released in finally.
	private void loadAppInfo(){
		if(loadingApps.compareAndSet(false,true)){
			new Thread(){
				@Override
				public void run(){
					try{
						String enterId = MyApplication.getInstance().settings.getEnterCode();
						initTopAppsStatic(AppCenterFragment2.this);
						initWorkbenchesStatic(AppCenterFragment2.this);
						loadBenchModulesStatic(AppCenterFragment2.this);
						if(AppConfig.showAppAds){
							//加载广告
							adItems = new ArrayList<>(getAppDataManager(AppCenterFragment2.this).getAdManager().getAds());
						}
						//加载通知数据
						HashMap<String, PersonAppNotiData> notiMap = new HashMap<>(getAppDataManager(AppCenterFragment2.this).getAppNotiMap());
						appNotiMap = notiMap;
						//读取个人用户权限应用
						ArrayList<PersonAppCategoryData> cats = new ArrayList<>(getAppDataManager(AppCenterFragment2.this).getCategories(enterId, MyApplication.getInstance().settings.getEmpId(), 0));
						// Packages are reread only when none are cached yet, and at most once,
						// before the first native app.
						boolean isFirstloop = getPackageInfos(AppCenterFragment2.this).size()==0 ? true:false;
						for(Object category:cats){
							for(PersonAppData app:((PersonAppCategoryData) category).list){
								if(app.isNative() && isFirstloop){
									refreshPackages(AppCenterFragment2.this); //初始化包信息
									isFirstloop = false;
								}
								//比较版本
								app.hasNewVersion = getAppDataManager(AppCenterFragment2.this).hasNewVersion(app, getPackageInfos(AppCenterFragment2.this));
								//加载通知数据
								PersonAppNotiData notiData = notiMap.get(app.app_id);
								app.appNotiNum = notiData == null ? "0" : notiData.num +"";
							}
						}
						if(AppConfig.categoryListMode){
							//读取管理员应用与置顶应用分类
							PersonAppCategoryData adminData = getAppDataManager(AppCenterFragment2.this).getManagerCategory(enterId,cats);
							PersonAppCategoryData pinData = getAppDataManager(AppCenterFragment2.this).getTopCategory(enterId,cats);
							// The admin category is inserted first, so the pin category's idx
							// counts positions after that insertion. Example: admin idx 0 and pin
							// idx 1 put them at positions 0 and 1, and every loaded category
							// shifts down by two.
							cats.add(adminData.idx, adminData);//在指定位置插入一级标题adminData
							cats.add(pinData.idx,pinData);
						}
						categories = cats;
						getHandler(AppCenterFragment2.this).sendEmptyMessage(MSG_REFRESH_ALL);
					}catch(Exception e){
						Log.error(e);
					}finally {
						loadingApps.set(false);
					}
				}
			}.start();
		}
	}
	
	// Starts the fragment's own loading and then the shared app-center refresh, passing the same
	// force flag to both.
	public void refreshAll(boolean assign){
		loadData(assign);
		AppCenterRefresher.refresh(assign);
	}
	
	public AtomicBoolean checkingNoEnter = new AtomicBoolean(false);

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		appAdapter.notifyDataSetChanged();
	}
	/*刷新时间*/
	private void registerTimeReceiver(){
		IntentFilter filter=new IntentFilter();
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_DATE_CHANGED);  
		getActivity().registerReceiver(timeReceiver, filter);
	}
	// Updates only the first shortcut that uses the calendar drawable. The top adapter is redrawn
	// even when no entry matches.
	public BroadcastReceiver timeReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			if(!Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) && !Intent.ACTION_DATE_CHANGED.equalsIgnoreCase(intent.getAction())){
				return;
			}
			try{
				for(int i = 0; i < topItems.size(); i++){
					Object o = topItems.get(i);
					if(o instanceof PersonAppData){
						PersonAppData data = (PersonAppData) o;
						if(data.app_logo_resid == R.drawable.my_appcenter_topapp_cal){
							data.app_logo_txt = DateUtil.getDayText(new Date());
							break;
						}
					}
				}
				topAdapter.notifyDataSetChanged();
			}catch(Throwable t){
				Log.error(t);
			}
		}
	};
}
