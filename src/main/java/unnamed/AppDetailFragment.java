/*
 * Shows the detail page for one app record and drives its buy, download, install and share
 * actions. The record comes from the fragment arguments. A locally stored copy is shown at once,
 * then a server copy is fetched on a worker thread, saved and shown. Worker threads, the download
 * listener and the package receiver never touch views; they post the MSG_ codes to messageHandler,
 * which updates fields and views on the handler's thread. The status button's current text,
 * together with install_status and app_type, picks the flow to run. onActivityCreated must run
 * after onCreateView, because loadAppData and the handler use the views bound there.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.AppVersionInfoDetailActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.activity.MoreAppByClassActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.appcenter.BuyAppAgreeTermActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.widget.WebViewUI;

import java.io.File;

/**
 * 应用详情页面。
 */

@SuppressLint("NewApi")
public class AppDetailFragment extends BaseFragment implements OnClickListener {
    /**
     * Message codes for MessageHandler; background work posts one of these instead of updating
     * views from its own thread.
     */
    public static final int MSG_UPDATE_INFO = 1;
    public static final int MSG_OPERATE_FAIL = 2;
    public static final int MSG_BUY_SUCCESS = 3;
    public static final int MSG_BUY_FAIL = 4;
    public static final int MSG_INSTALL_SUCCESS = 5;
    public static final int MSG_INSTALL_FAIL = 6;
    public static final int MSG_PACKAGE_CHANGED = 7;
    public static final int MSG_NO_SDCARD = 8;
    public static final int MSG_DOWNLOAD_FAIL = 9;
    /**
     * MSG_SET_MAX carries the total size as a boxed Integer in obj; MSG_PROGRESS carries a mode in
     * arg1, an amount in arg2 and the app in obj (see downloadListener). MSG_DOWNLOAD_TIMES has no
     * case of its own and falls to default.
     */
    public static final int MSG_SET_MAX = 10;
    public static final int MSG_PROGRESS = 11;
    public static final int MSG_DOWNLOAD_TIMES = 12;
    public static final int MSG_FILETYPE_UNSUPPORTED = 13;

    /**
     * Current app record, shared by the handler, click handling, download flow and package
     * receiver; MSG_UPDATE_INFO replaces it when its message carries a PersonAppData.
     */
    public PersonAppData app;
    public String appName; // 应用名称
    public String appId; // 应用ID
    /**
     * enterCode and empId are set synchronously by loadUserInfo; name and enterId are set later by
     * MemberInfoLoader on a pool thread, so submitPurchase may read them before they are filled.
     */
    public String name;// 用户名
    public String enterCode; // 用户所属企业ID
    public String enterId; // 用户所属企业ID
    public String empId; // 用户empid

    public String developerUrl; // 开发商主页
    public String developer; // 开发商ID

    public LinearLayout screenImgLayout;
    public LinearLayout.LayoutParams imageParams; // 截图参数
    public int imageMargin;

    public TextView introView; // 应用简介
    public TextView developValueView; // 开发者
    public TextView classView; // 分类
    public TextView dateView; // 更新时间
    public TextView versionView; // 版本
    public TextView sizeView; // 大小
    public TextView levelView; // 付费
    public TextView shareView; // 共享规则
    public TextView compatibilityView; // 兼容目标
    public TextView languageView; // 支持语言
    public Button statusButton; // 安装状态按钮
    public TextView developerNameView; // 应用详情中的开发者名称View
    public RatingBar ratingBar; // 星级Bar
    // 分享应用
    public ActionSheet messageDialog;
    // 下载使用的参数
    public AppDownloader downloader;
    public InstallQueue installQueue; // 安装用队列,用于记录安装信息
    public ProgressBar progressBar; // 下载进度条
    /**
     * Captured in loadAppData right after the first refreshStatus, and put back on the button when
     * the user pauses a download.
     */
    public String initialButtonText; // 按钮初始状态文字，下载/升级....
    /**
     * Set on the download thread in downloadApp and read when MSG_PROGRESS sees the download
     * complete, to rebuild the file path.
     */
    public String fileName; // 文件名称
    /**
     * Set in downloadApp before its thread starts; recorded in installQueue both when a download
     * starts and when it completes.
     */
    public String installUrl; // 文件下载链接
    public LocalAppStore appStore;
    public File downloadDir; // 文件存储目录
    public LinearLayout notesLayout;
    public LinearLayout websiteLayout;
    public LinearLayout appLayout;

    /**
     * Created in loadAppData; every handler case except MSG_UPDATE_INFO, MSG_SET_MAX and default
     * goes through it, so it must exist before any such message arrives.
     */
    public AppDataManager statusManager;

    /**
     * Created with the fragment, so the Handler binds to the Looper of the thread that builds the
     * fragment, and messages posted from worker threads run there.
     */
    public MessageHandler messageHandler = new MessageHandler();

    /**
     * Single place where background results reach the views; each case reads only the message
     * fields its sender fills in.
     */
    public class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_INFO:
                    // A message without a PersonAppData keeps the current record, so the fields
                    // below are refilled from the old data.
                    app = msg.obj instanceof PersonAppData ? (PersonAppData) msg.obj : app;
                    // 简介
                    introView.setText(StringUtil2.nullToEmpty(app.app_desc));
                    // Normalises an empty count to "0" so countDownload can parse and add to it;
                    // for example, null becomes "0" and one counted download makes it "1".
                    app.download_times = TextUtils.isEmpty(app.download_times) ? "0" : app.download_times;
                    developerNameView.setText(StringUtil2.nullToEmpty(app.developername));

                    // grade must be a numeric string such as "4.5"; an empty grade leaves the bar
                    // as it was.
                    if (!TextUtils.isEmpty(app.grade))
                        ratingBar.setRating(Float.parseFloat(app.grade));
                    // 开发者
                    appName = app.app_name;
                    appId = app.app_id;
                    developerUrl = app.developer_url;
                    developer = app.developer;
                    developValueView.setText(StringUtil2.nullToEmpty(app.developername));
                    // 应用分类
                    classView.setText(StringUtil2.nullToEmpty(app.app_class));
                    // 更新日期
                    dateView.setText(StringUtil2.nullToEmpty(app.update_time));
                    // 版本
                    versionView.setText(StringUtil2.nullToEmpty(app.app_version));
                    // 应用大小
                    if (!StringUtil2.isEmpty(app.app_size)) {
                        // app_size is parsed as a number before formatting; a parse or format
                        // failure is logged and sizeView keeps its previous text.
                        try {
                            String sizeString = SizeFormatter.formatSize(Double.valueOf(app.app_size));
                            sizeView.setText(StringUtil2.nullToEmpty(sizeString));
                        } catch (Exception e) {
                            Log.error(ConfigConstants.LOG_TAG, e.getMessage(), e);
                        }
                    }
                    // 收费
                    levelView.setText(StringUtil2.nullToEmpty(app.app_level));
                    // 分享级别
                    shareView.setText(StringUtil2.nullToEmpty(app.family_share));
                    // 兼容性
                    compatibilityView.setText(StringUtil2.nullToEmpty(app.compatibility));
                    // 语言
                    languageView.setText(StringUtil2.nullToEmpty(app.lang));
                    // 截图
                    screenImgLayout.removeAllViews();
                    // The layout was just cleared, so the local update followed by the server
                    // update does not duplicate screenshots; the second element of each entry is
                    // the image URL.
                    if (((PersonAppData) msg.obj).screenImgs != null && ((PersonAppData) msg.obj).screenImgs.size() > 0) {
                        for (String[] img : ((PersonAppData) msg.obj).screenImgs) {
                            ImageView imageView = createScreenImage();
                            // createScreenImage returns null once the fragment has no activity,
                            // and such entries are skipped.
                            if (imageView != null) {
                                loadScreenshot(img[1], imageView);
                                screenImgLayout.addView(imageView);
                            }
                        }
                    }
                    break;
                case MSG_OPERATE_FAIL:
                    statusManager.toastToMessage(R.string.moreapp_operate_fail);
                    break;
                case MSG_BUY_SUCCESS:
                    statusManager.toastToMessage(R.string.moreapp_buy_seccuss);
                    // Recomputes the button text from the record after a successful purchase, then
                    // refreshes app lists elsewhere.
                    statusManager.refreshStatus(app, statusButton, true);
                    AppListRefresher.refresh();
                    break;
                case MSG_BUY_FAIL:
                    statusManager.toastToMessage(R.string.moreapp_buy_fail_rebuy);
                    break;
                case MSG_INSTALL_SUCCESS:
                    // The refresh uses the record carried by the message, while the web check
                    // below reads the field app.
                    PersonAppData installedApp = (PersonAppData) msg.obj;
                    statusManager.toastToMessage(R.string.moreapp_install_seccuss);
                    statusManager.refreshStatus(installedApp, statusButton, true);
                    AppListRefresher.refresh();
                    // Web apps are counted here; downloaded apps are counted when MSG_PROGRESS
                    // sees the download finish.
                    if ("web".equals(app.app_type)) {
                        countDownload(app);
                    }
                    break;
                case MSG_INSTALL_FAIL:
                    statusManager.toastToMessage(R.string.moreapp_install_fail_reinstall);
                    break;
                case MSG_PACKAGE_CHANGED:
                    try {
                        // Install and uninstall broadcasts only refresh the button; a failure is
                        // logged so the handler keeps running.
                        statusManager.refreshStatus(app, statusButton, true);
                    } catch (Exception e) {
                        Log.error(ConfigConstants.LOG_TAG, e.getMessage(), e);
                    }
                    break;
                case MSG_NO_SDCARD:
                    statusManager.toastToMessage(R.string.moreapp_sdcard_not_exist);
                    break;
                case MSG_DOWNLOAD_FAIL:
                    statusManager.toastToMessage(R.string.moreapp_download_fail);
                    break;
                case MSG_SET_MAX:
                    // obj was boxed by onTotalSize and is unboxed here to size the bar.
                    int max = (Integer) msg.obj;
                    progressBar.setMax(max);
                    break;
                case MSG_PROGRESS:
                    // arg1 is the mode: 0 adds arg2 to the current progress, 1 sets progress to
                    // arg2. From 300, mode 0 with 200 gives 500, while mode 1 with 200 gives 200.
                    int what = msg.arg1;
                    int size = Integer.valueOf(msg.arg2);
                    PersonAppData downloadedApp = (PersonAppData) msg.obj;
                    // 增量跟新
                    if (what == 0) {
                        int temp = progressBar.getProgress() + size;
                        progressBar.setProgress(temp);
                    } else if (what == 1) {
                        progressBar.setProgress(size);
                    }
                    // 下载完毕
                    if (progressBar.getProgress() == progressBar.getMax()) {
                        statusButton.setText(R.string.download);
                        // Clearing the running flag stops pause handling from treating the
                        // download as active; the count request below reports this download.
                        downloader.setRunning(false);
                        countDownload(downloadedApp);
                        progressBar.setVisibility(View.GONE);
                        // 发送安装成功消息,设置按钮状态
                        Message hadle = new Message();
                        // Posted rather than handled inline, so the install-success case runs
                        // after this case returns, with localInstalled already set on the record.
                        hadle.what = AppDetailFragment.MSG_INSTALL_SUCCESS;
                        app.localInstalled = true;
                        hadle.obj = app;
                        messageHandler.sendMessage(hadle);
                        // 设置安装状态队列
                        installQueue.record(installUrl);
                        // downloadDir and fileName were set on the download thread before the
                        // download started.
                        File file = new File(downloadDir, fileName);
                        // Each app type finishes differently: native hands the APK to
                        // statusManager to install; plugin loads the package read from the
                        // archive; plugin and web both broadcast the change, refresh the button
                        // and submit the purchase.
                        if ("native".equals(app.app_type)) {
                            statusManager.installApk(file);
                        } else if ("plugin".equals(app.app_type)) {
                            // The package name is read from the downloaded archive itself, not
                            // from the record.
                            DynamicLoadManager.getInstance(getActivity()).loadPlugin(PackageInfoUtil.getArchiveInfo(getActivity(), file.getAbsolutePath()).packageName);
                            AppSessionManager.sendAppBroadcast(new Intent("ONCON_MYAPP_CHANGEED"));
                            statusManager.refreshStatus(app, statusButton, true);
                            submitPurchase();
                        } else if ("web".equals(app.app_type)) {
                            AppSessionManager.sendAppBroadcast(new Intent("ONCON_MYAPP_CHANGEED"));
                            statusManager.refreshStatus(app, statusButton, true);
                            submitPurchase();
                        }
                    }
                    break;
                case MSG_FILETYPE_UNSUPPORTED:
                    statusManager.toastToMessage(R.string.moreapp_filetype_not_support);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 截图屏
     */
    private ImageView createScreenImage() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }

        ImageView imageView = new ImageView(activity);
        // Grey background shows while the image loads; FIT_CENTER keeps the aspect ratio inside
        // the 200 by 300 dp box.
        imageView.setBackgroundColor(Color.parseColor("#a5a5a5"));
        imageView.setScaleType(ScaleType.FIT_CENTER);
        imageView.setLayoutParams(imageParams);
        return imageView;
    }

    /**
     * Reports the acquisition of the current app to the server together with the user's member
     * details.
     */
    private void submitPurchase() {
        // 设置发送请求
        PersonAppData app = statusManager.getApp(this.app.app_id);
        if (app == null) {
            app = this.app;
        }
        // 调用购买接口
        MemberData member = new MemberData();
        // name and enterId may still be null if MemberInfoLoader has not finished.
        member.name = name;
        member.mobile = UserSession.getInstance().getMobile();
        member.enter_code = enterCode;
        member.empid = empId;
        member.enterid = enterId;
        statusManager.submitPurchase(app, member);
    }

    // 发送应用
    private void sendApp() {
        // The wait dialog is hidden in the UI callback below, whatever the result.
        showProgressDialog(R.string.wait, false);
        // The activity is captured before the thread starts, because the fragment may be detached
        // while the request runs.
        final FragmentActivity activity = getActivity();
        new Thread() {
            @Override
            public void run() {
                PermissionApi api = new PermissionApi(activity);
                final ApiResult result = api.shareApp(MyApplication.getInstance().settings
                        .getEnterCode(), app.app_id);
                // The result is shown on the UI thread because toasts and dialogs cannot be
                // updated from the worker thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        if (result.isSuccess()) {
                            toastToMessage(R.string.success);
                        } else {
                            toastToMessage(R.string.fail);
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // loadAppData needs the views bound in onCreateView; the receiver registered here is
        // unregistered in onDestroy.
        loadAppData();
        registerPackageReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Binds every view the handler and click code use; these fields are null until this runs.
        View rootView = inflater.inflate(R.layout.fragment_app_detail, container, false);

        screenImgLayout = (LinearLayout) rootView.findViewById(R.id.appcenter_more_app_detail_screenimg_LL);
        introView = (TextView) rootView.findViewById(R.id.appcenter_more_app_detail_intro_value);
        developValueView = (TextView) rootView.findViewById(R.id.app_detail_develop_value);
        classView = (TextView) rootView.findViewById(R.id.app_detail_class_value);
        dateView = (TextView) rootView.findViewById(R.id.app_detail_date_value);
        versionView = (TextView) rootView.findViewById(R.id.app_detail_version_value);
        sizeView = (TextView) rootView.findViewById(R.id.app_detail_size_value);
        levelView = (TextView) rootView.findViewById(R.id.app_detail_level_value);
        shareView = (TextView) rootView.findViewById(R.id.app_detail_share_value);
        compatibilityView = (TextView) rootView.findViewById(R.id.app_detail_compatibility_value);
        languageView = (TextView) rootView.findViewById(R.id.app_detail_language_value);

        statusButton = (Button) rootView.findViewById(R.id.appcenter_more_app_detail_status_btn);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        developerNameView = (TextView) rootView.findViewById(R.id.app_detail_developer_name);
        ratingBar = (RatingBar) rootView.findViewById(R.id.app_detail_rating);
        notesLayout = (LinearLayout) rootView.findViewById(R.id.app_detail_v_notes_ll);
        websiteLayout = (LinearLayout) rootView.findViewById(R.id.app_detail_p_website_ll);
        appLayout = (LinearLayout) rootView.findViewById(R.id.app_detail_p_app_ll);

        statusButton.setOnClickListener(this);
        notesLayout.setOnClickListener(this);
        websiteLayout.setOnClickListener(this);
        appLayout.setOnClickListener(this);

        // Action sheet with one send button; the button starts sendApp and then closes the sheet.
        messageDialog = new ActionSheet(getActivity());
        messageDialog.setHeader(R.string.app_open_dialog_title);
        messageDialog.addButton(R.string.send, new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendApp();
                messageDialog.dismiss();
            }
        }, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with registerPackageReceiver in onActivityCreated.
        getActivity().unregisterReceiver(packageReceiver);
    }

    private void loadAppData() {
        app = (PersonAppData) getActivity().getIntent().getExtras().get("data");
        // This second read overwrites the first, so the record used is the serializable
        // PersonAppData stored under "data" in the fragment arguments.
        app = (PersonAppData) getArguments().getSerializable("data");
        appName = app.app_name;
        appId = app.app_id;
        developerUrl = app.developer_url;
        developer = app.developer;
        // These helpers must exist before any handler message or click needs them, so they are
        // created before anything is posted.
        downloader = new AppDownloader(getActivity());
        installQueue = new InstallQueue(getActivity());
        appStore = new LocalAppStore(UserSession.getInstance().getUserId());
        statusManager = new AppDataManager(getActivity());

        loadUserInfo();
        // Screenshots are 200 by 300 dp with 10 dp left and right margins, converted to pixels for
        // this screen.
        imageParams = new LinearLayout.LayoutParams(BitmapUtil.dip2px(getActivity(), 200),
                BitmapUtil.dip2px(getActivity(), 300));
        imageMargin = BitmapUtil.dip2px(getActivity(), 10);
        imageParams.leftMargin = imageParams.rightMargin = imageMargin;
        screenImgLayout.removeAllViews();

        // A stored copy is posted to the handler, so it is shown after this method returns; the
        // server copy replaces it later.
        PersonAppData localApp = appStore.findApp(app.app_id);
        if (localApp != null) {
            messageHandler.obtainMessage(MSG_UPDATE_INFO, localApp).sendToTarget();
        }
        // 加载服务器数据
        new Thread() {
            @Override
            public void run() {
                // Runs off the main thread; a successful result is saved locally and then posted
                // as MSG_UPDATE_INFO.
                ApiClient client = new ApiClient(getActivity());
                String token = MyApplication.getInstance().settings.getEnterCode();
                ApiResult result = client.getAppDetail(token, app);
                if (result.isSuccess()) {
                    try {
                        // Saving and posting share one try block, so a failed save is logged and
                        // the update is not shown.
                        LocalAppStore.saveApp(BackgroundTasks.getInstance().getDatabase(
                                UserSession.getInstance().getUserId()), (PersonAppData) result.getData());
                        if (((PersonAppData) result.getData()) != null) {
                            messageHandler
                                    .obtainMessage(MSG_UPDATE_INFO,
                                            result.getData()).sendToTarget();
                        }
                    } catch (Exception e) {
                        Log.error(ConfigConstants.LOG_TAG, e.getMessage(), e);
                    }
                }
            }

        }.start();
        // 更新按钮状态
        statusManager.refreshStatus(app, statusButton, true);
        // Read right after refreshStatus, so it holds the text that status produced, such as
        // download or upgrade.
        initialButtonText = statusButton.getText().toString();
    }

    /**
     * Fills enterCode and empId from settings at once, with nulls turned into empty strings, then
     * starts MemberInfoLoader to read name and enterId from the member store.
     */
    public void loadUserInfo() {
        enterCode = StringUtil2.nullToEmpty(MyApplication.getInstance().settings.getEnterCode()); // 用户所属企业ID
        empId = StringUtil2.nullToEmpty(MyApplication.getInstance().settings.getEmpId());
        // 最后再从数据库读取
        new MemberInfoLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void registerPackageReceiver() {
        // Install and uninstall broadcasts carry a package: URI, so the filter needs the "package"
        // scheme to match any of them.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        getActivity().registerReceiver(packageReceiver, filter);
    }

    /**
     * Caches each screenshot under app_id plus the URL's last path segment; for app_id "42" and
     * URL ending "img/a.png", the file is imageDir + "42_a.png".
     */
    private void loadScreenshot(String url, ImageView imageView) {
        String[] u = url.split("/");
        String name = u[u.length - 1];
        String imageName = app.app_id + "_" + name;
        String fileName = statusManager.getImageDir() + imageName;
        ImageLoader.loadImage(getActivity(), url, fileName, R.drawable.app_default,
                imageView);
    }

    /**
     * Reports a new status to the server: "0" ends in MSG_BUY_SUCCESS or MSG_BUY_FAIL, and "1" in
     * MSG_INSTALL_SUCCESS or MSG_INSTALL_FAIL.
     */
    private void updateInstallStatus(final PersonAppData app, View view,
                                     final String status) {
        final AppStatusRequest request = new AppStatusRequest(getActivity(),
                new AppStatusRequest.AppStatusCallback() {
                    @Override
                    public void finish(ApiResult result) {
                        // A result status of "0" is success; a non-empty data string then becomes
                        // the record's new install_status.
                        if ("0".equals(result.getStatus())) {
                            if (!StringUtil2.isEmpty((String) result
                                    .getData())) {
                                app.install_status = (String) result
                                        .getData();
                            }
                            if ("0".equals(status)) {
                                messageHandler.obtainMessage(MSG_BUY_SUCCESS)
                                        .sendToTarget();
                            } else if ("1".equals(status)) {
                                messageHandler.obtainMessage(
                                        MSG_INSTALL_SUCCESS, app)
                                        .sendToTarget();
                            }
                            // On success the updated record is also broadcast locally, so other
                            // screens can refresh it.
                            Intent intent = new Intent("ONCON_APP_STATUS_CHANGE");
                            intent.putExtra("app", app);
                            AppSessionManager.sendLocalBroadcast(MyApplication.getInstance(), intent);
                        } else {
                            if ("0".equals(status)) {
                                messageHandler.obtainMessage(MSG_BUY_FAIL)
                                        .sendToTarget();
                            } else if ("1".equals(status)) {
                                messageHandler.obtainMessage(
                                        MSG_INSTALL_FAIL).sendToTarget();
                            }
                        }
                    }
                });

        // This request shows a progress dialog while it runs, unlike countDownload.
        request.setShowDialog(true);
        request.updateInstallStatus(
                MyApplication.getInstance().settings
                        .getEnterCode(),
                MyApplication.getInstance().settings.getEmpId(),
                UserSession.getInstance().getMobile(),
                app.app_id, app.app_type,
                status);

    }

    /**
     * Starts a download of app_install_url on a worker thread; an empty URL returns without doing
     * anything, and the caller still switches the button to pause.
     */
    private void downloadApp(final PersonAppData app, final ProgressBar progressBar) {
        if (TextUtils.isEmpty(app.app_install_url)) {
            return;
        }
        installUrl = app.app_install_url;
        new Thread() {
            @Override
            public void run() {
                // Only names ending in .apk or .zip are downloaded; any other name posts
                // MSG_FILETYPE_UNSUPPORTED.
                fileName = WebViewUI.getFileName(installUrl,
                        "");
                downloadDir = new File(AppDataManager.DOWNLOAD_PATH);
                if (fileName.endsWith(".apk") || fileName.endsWith(".zip")) {
                    File file = new File(downloadDir, fileName);
                    // An existing file with the same name is deleted first, so the download starts
                    // from an empty file.
                    if (file.exists()) {
                        file.delete();
                    }
                    installQueue.record(installUrl);
                    progressBar.setProgress(0);
                    try {
                        // Progress comes back through downloadListener, whose messages drive the
                        // bar and the completion step; an exception posts MSG_DOWNLOAD_FAIL.
                        downloader.download(installUrl, downloadDir, downloadListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = AppDetailFragment.MSG_DOWNLOAD_FAIL;

                        messageHandler.sendMessage(msg);
                    }
                } else {
                    messageHandler.sendEmptyMessage(MSG_FILETYPE_UNSUPPORTED);
                }
            }

        }.start();
        // Set on the calling thread right after the worker starts; pausing in onClick and
        // completion in MSG_PROGRESS clear it.
        downloader.setRunning(true);
    }

    /**
     * 当前应用下载次数
     */
    private void countDownload(final PersonAppData app) {
        // Built with the application object rather than the activity.
        final AppStatusRequest request = new AppStatusRequest(
                MyApplication.getInstance(), new AppStatusRequest.AppStatusCallback() {
            @Override
            public void finish(ApiResult result) {
                if ("0".equals(result.getStatus())) {
                    app.download_times = String
                            .valueOf(Integer
                                    .parseInt(app.download_times) + 1);
                    messageHandler.obtainMessage(MSG_DOWNLOAD_TIMES,
                            app.download_times).sendToTarget();
                }
            }
        });
        // No dialog is shown for the count request, since it runs after a download or install has
        // finished.
        request.setShowDialog(false);
        request.addDownloadCount(
                MyApplication.getInstance().settings
                        .getEnterCode(),
                MyApplication.getInstance().settings.getEmpId(),
                UserSession.getInstance().getMobile(),
                app.app_id, app.app_type, "1");
    }

    /**
     * Handles the status button and the three info rows; the status button's text doubles as its
     * state.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        // 应用状态
        if (i == R.id.appcenter_more_app_detail_status_btn) {
            // Rapid repeated taps are ignored, so one tap cannot start two downloads.
            if (ClickGuard.isFastDoubleClick()) {
                return;
            }
            // 下载暂停
            String pause = getResources().getString(R.string.moreapp_pause);
            // Pause text means a download is running; tapping it stops the downloader and restores
            // the initial text.
            if (pause.equals(((Button) v).getText())) {
                downloader.setRunning(false);
                ((Button) v).setText(initialButtonText);
                return;
            }

            // install_status "0" opens the purchase agreement screen; "1" downloads or submits the
            // purchase; "2" reports status "1" first, then acts by app type.
            if ("0".equals(app.install_status)) {
                Intent i2 = new Intent(getActivity(), BuyAppAgreeTermActivity.class);
                i2.putExtra("data", app);
                startActivity(i2);
            } else if ("1".equals(app.install_status)) {
                if (getResources().getString(R.string.upgrade).equals(
                        ((Button) v).getText())) {
                    // An upgrade is prepared before the same download path below runs.
                    statusManager.prepareUpgrade(app);
                }
                if (getResources().getString(R.string.download).equals(
                        ((Button) v).getText())
                        || getResources().getString(R.string.upgrade)
                        .equals(((Button) v).getText())) {
                    downloadApp(app, progressBar);
                    progressBar.setVisibility(View.VISIBLE);
                    ((Button) v).setText(R.string.moreapp_pause);
                } else {
                    submitPurchase();
                }
            } else if ("2".equals(app.install_status)) {
                // Reported before any download starts, and also for app types that do nothing
                // further here.
                updateInstallStatus(app, v, "1");
                // Native apps already installed on the device do nothing more here; web apps with
                // status "2" only get the status report above.
                if ("native".equals(app.app_type) && !app.localInstalled) {
                    if (getResources().getString(R.string.download).equals(
                            ((Button) v).getText())
                            || getResources().getString(R.string.upgrade)
                            .equals(((Button) v).getText())) {
                        downloadApp(app, progressBar);
                        progressBar.setVisibility(View.VISIBLE);
                        ((Button) v).setText(R.string.moreapp_pause);
                    } else {
                        submitPurchase();
                    }
                } else if ("plugin".equals(app.app_type)) {
                    if (getResources().getString(R.string.download).equals(
                            ((Button) v).getText())
                            || getResources().getString(R.string.upgrade)
                            .equals(((Button) v).getText())) {
                        downloadApp(app, progressBar);
                        progressBar.setVisibility(View.VISIBLE);
                        ((Button) v).setText(R.string.moreapp_pause);
                    } else {
                        submitPurchase();
                    }
                }
            }
        } else if (i == R.id.app_detail_v_notes_ll) {
            // Opens version notes for the app id and name last set from the record.
            Intent i1 = new Intent(getActivity(), AppVersionInfoDetailActivity.class);
            i1.putExtra("titlename", appName);
            i1.putExtra("app_id", appId);
            getActivity().startActivity(i1);

        } else if (i == R.id.app_detail_p_website_ll) {
            // An empty developer URL shows a toast instead of opening the web page.
            if (!StringUtil2.isEmpty(developerUrl)) {
                Intent i2 = new Intent(getActivity(), WebViewActivity.class);
                i2.putExtra("url", developerUrl);
                i2.putExtra("title", getResources().getString(R.string.app_detail_p_website));
                getActivity().startActivity(i2);
            } else {
                ((FragmentBaseActivity) getActivity()).toastToMessage(R.string.app_detail_no_website);
            }
        } else if (i == R.id.app_detail_p_app_ll) {
            // Lists the developer's other apps using loadMode 1 and the developer value under the
            // key "name".
            if (!StringUtil2.isEmpty(developer)) {
                Bundle bundle = new Bundle();
                bundle.putString("name", developer);
                bundle.putInt("loadMode", 1);

                Intent i3 = new Intent(getActivity(), MoreAppByClassActivity.class);
                i3.putExtras(bundle);
                getActivity().startActivity(i3);
            } else {
                ((FragmentBaseActivity) getActivity()).toastToMessage(R.string.app_detail_no_app);
            }
        }

    }

    /**
     * Looks up the stored member by enterCode and the session mobile on a pool thread; when none
     * is found, name and enterId keep their previous values.
     */
    public class MemberInfoLoader extends AsyncTask<String, Integer, String> {

        @Override
        public String doInBackground(String... arg0) {
            MemberDao md = new MemberDao(UserSession.getInstance().getUserId());
            MemberData md1 = md.findMember(enterCode,
                    UserSession.getInstance().getMobile());
            if (md1 != null) {
                name = md1.name;
                enterId = md1.enterid;
            }
            return "";
        }
    }

    // 应用安装卸载监听器
    public BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The data string has the form "package:a.b.c", so dropping the first 8 characters
            // leaves "a.b.c".
            String packageName = intent.getDataString().substring(8);
            if (packageName.equals(app.app_packagename)) {
                // Install and uninstall of this app post the same message, which only refreshes
                // the button status.
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                    messageHandler.obtainMessage(MSG_PACKAGE_CHANGED, packageName)
                            .sendToTarget();
                }
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    messageHandler.obtainMessage(MSG_PACKAGE_CHANGED, packageName)
                            .sendToTarget();
                }
            }
        }
    };

    // 下载进度监听器
    public DownloadListener downloadListener = new DownloadListener() {
        // Called first with the total size, which becomes the progress bar's max.
        @Override
        public void onTotalSize(String url, int max) {

            Log.d("url:" + url + ",size:" + max);
            Message msg = new Message();
            msg.what = AppDetailFragment.MSG_SET_MAX;
            msg.obj = max;
            messageHandler.sendMessage(msg);
        }

        @Override
        public void onProgress(String url, int size, int what) {
            Log.d("url:" + url + ",size:" + size + ",flag:" + what);

            Message msg = new Message();
            msg.what = AppDetailFragment.MSG_PROGRESS;
            msg.arg1 = what;
            msg.arg2 = size;
            msg.obj = app;
            messageHandler.sendMessage(msg);
        }


    };
}
