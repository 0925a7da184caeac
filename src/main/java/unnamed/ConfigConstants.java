/*
 * Holds process-wide modes, feature switches, intervals, keys and addresses as static fields that
 * the rest of the app reads directly. Most fields are mutable statics with no synchronization, so
 * a value assigned at runtime is seen by every later reader. The final fields are fixed constants.
 * isSyncAllowed is the only method and reports the IM switch.
 */
package unnamed;

import com.ralreno.oncon.R;

/**
 * 功能开关、服务地址和常量. 地址类字段不是 final: 服务器配置(AppSessionManager.applyServerConfig)
 * 和测试可以改写它们.
 */
public class ConfigConstants {

    /**
     * LOG_TAG and TAG hold the same text, so log lines written under either name group together.
     */
    public static final String LOG_TAG = "oncon";
    public static final String TAG = "oncon";

    // 应用模式
    public static final int APP_MODE_IM = 1;
    public static final int APP_MODE_ENTERPRISE = 2;
    /**
     * APP_MODE and appMode are separate fields that both start in IM mode. Assigning one leaves
     * the other unchanged, so code reading different names can disagree.
     */
    public static int APP_MODE = APP_MODE_IM;
    /** 企业模式的值, 与 appMode 比较 */
    public static final int enterpriseMode = APP_MODE_ENTERPRISE;
    /**
     * appMode starts at the IM value, so a test appMode == enterpriseMode stays false until
     * something assigns the enterprise value at runtime.
     */
    public static int appMode = APP_MODE_IM;

    // 功能开关
    public static boolean APP_ENABLED = true;
    /**
     * This same field is what isSyncAllowed returns.
     */
    public static boolean IM_ENABLED = true;
    public static boolean LOC_ENABLED = true;
    public static boolean LOCAL_TASKS_ENABLED = false;
    public static boolean CC_ENABLED = false;
    public static boolean UMENG_ENABLED = true;
    public static boolean WEEX_ENABLED = true;
    public static boolean X5_VIEW_INIT_ENABLED = false;
    /**
     * The three call-state switches here are independent fields with the same default. Each reader
     * sees only the one it names, so turning on one does not turn on the others.
     */
    public static boolean CALL_STATE_ENABLED = false;
    public static boolean ENABLE_CALL_STATE = false;
    public static boolean callStateSyncEnabled = false;
    public static boolean CHECK_CALL_BUSY = true;
    /**
     * ENABLE_CONF and confEnabled are likewise separate copies that both start true.
     */
    public static boolean ENABLE_CONF = true;
    public static boolean confEnabled = true;
    public static boolean CONF_SSL_ENABLED = false;
    /** 会议来电无人应答的超时(毫秒) */
    public static long INCOMING_CONF_TIMEOUT = 60000L;
    public static boolean LOGIN_RETRY_ENABLED = true;
    public static boolean PROGRESS_LOGIN_ENABLED = true;
    public static boolean SKIP_TASK_SCHEDULE = false;
    public static boolean skipLoginCheck = false;
    public static boolean skipLoginDeviceCheck = false;
    public static boolean chatNodisturbEnabled = true;
    public static boolean MSG_STATUS_ENABLED = true;
    public static boolean URGE_SMS_ENABLED = true;
    public static boolean URGE_CALL_ENABLED = true;
    public static boolean ENABLE_EXTRA_MENU = true;
    public static boolean ENABLE_CHAT_ONLY_ITEM = false;
    /** 建群先选群类型（SelectGroupTypeActivity），与 GroupManagePresenter.isNewCreateFlow 一致 */
    public static boolean NEW_GROUP_FLOW = true;
    public static boolean CIRCLE_SPACE_ENABLED = true;
    public static boolean headUpdateEnabled = true;
    /**
     * NICKNAME_SYNC_ENABLED and syncNickname are two separate switches with the same default.
     */
    public static boolean NICKNAME_SYNC_ENABLED = true;
    public static boolean syncNickname = true;
    public static boolean faceFeatureEnabled = true;
    public static boolean faceLoginEnabled = false;
    public static boolean locMoniterEnabled = true;

    // 退出与会话
    public static boolean FORCE_LOGOUT = false;
    public static boolean OFFLINE_MODE = false;
    public static boolean KEEP_SESSION_ON_EXIT = true;
    public static boolean CLEAR_TAB_ON_LOGOUT = true;
    /**
     * The two tab-clearing switches have opposite defaults: true for logout, false for exit.
     */
    public static boolean CLEAR_TAB_ON_EXIT = false;
    /** 设置页退出菜单样式: 0 退出登录和退出应用, 1 仅退出登录, 2 仅退出应用 */
    public static int exitMenuMode = 0;
    public static boolean hideExitCheckBox = false;
    /** 当前选中的主页标签 */
    public static String currentTab = "";

    // 手势锁
    public static boolean GESTURE_LOCK_ENABLED = false;
    /**
     * The Home-leave timeout declared below works out to 5 × 60 × 1000 = 300000 ms, five minutes.
     * Unlike the two switches, it is final.
     */
    public static boolean GESTURE_LOCK_FORCED = false;
    /** 按 Home 离开超过该时间(毫秒)后要求手势锁 */
    public static final long LOCK_TIMEOUT_MS = 5 * 60 * 1000L;

    // 登录页
    public static boolean PRIVACY_AGREEMENT_ENABLED = true;
    /** 未同意隐私协议时: 1 提示文字, 2 弹出确认框 */
    public static int PRIVACY_PROMPT_MODE = 2;
    /** 协议链接: 1 服务协议, 2 隐私政策 */
    public static int AGREEMENT_LINK_MODE = 1;
    public static boolean REGISTER_WITHOUT_AGREEMENT = false;
    public static boolean SHOW_EXPERIENCE_ACCOUNT = true;
    public static boolean SHOW_WORK_NUMBER_LOGIN = true;
    public static boolean SHOW_CODE_DIALOG_ON_TIMEOUT = true;
    public static final String DEFAULT_COUNTRY_CODE = "+86";

    // 界面开关
    public static boolean IMMERSIVE_STATUS_BAR = true;
    public static boolean showFakeStatusBar = false;
    /** 1 打开独立搜索页, 其他在列表内搜索 */
    public static int SEARCH_MODE = 1;
    public static boolean SHOW_ADD_MENU = true;
    public static boolean SHOW_ORG_ENTRY = true;
    public static boolean SHOW_SCAN_ICON = true;
    public static boolean SHOW_QRCODE_LOGO = true;
    public static boolean SHOW_CUSTOMER = true;
    public static boolean SHOW_MY_FAVORITES = true;
    public static boolean SHOW_TELL_FRIEND = true;
    public static boolean SHOW_ADVICE = true;
    public static boolean SHOW_ADD_TOP_CONTACT = true;
    public static boolean SHOW_SELF_INVITE = false;
    public static boolean ENABLE_ENTERPRISE_MODE = true;
    public static boolean ENABLE_CALL_DIALOG = true;
    public static boolean ENABLE_INVITE = true;
    public static boolean ORG_TITLE_MENU_ENABLED = true;
    public static boolean WEBVIEW_POPUP_DISABLED = false;
    public static boolean WEB_TITLE_VISIBLE = true;
    public static boolean WEB_MENU_VISIBLE = true;
    public static boolean appCenterEditable = false;
    public static boolean showAllOrgs = false;
    public static boolean showLocMoniter = false;
    public static boolean showPrivateConfig = true;
    public static boolean showOfflineMsgNotice = true;
    public static boolean showLanguageChange = true;
    public static boolean showAccountAndSafe = true;
    public static boolean showDisturb = true;
    public static boolean showStorageSpace = true;
    public static boolean showCloud = false;
    public static boolean showFeedback = true;
    public static boolean showPrivacy = true;
    public static boolean showConf = true;
    public static boolean showGeneralSetting = true;
    public static boolean showMyQrcode = true;
    public static boolean showRecently = true;

    // 我的应用同步
    public static boolean ME_APPS_SYNC_ENABLED = true;
    /**
     * 24 × 60 × 60 × 1000 = 86400000 ms, one day. The location interval below is 60 × 1000 = 60000
     * ms, one minute. Both are final.
     */
    public static final long ME_APPS_SYNC_INTERVAL = 24 * 60 * 60 * 1000L;
    /** 我的应用有变化, 下次进入时重新同步 */
    public static boolean ME_APPS_CHANGED = false;
    /** 位置上报的最短间隔(毫秒) */
    public static final long REFRESH_INTERVAL_MS = 60 * 1000L;

    // 网关与加密: 这里关闭签名与加密, 请求以明文 JSON 发送
    public static boolean NEW_GATEWAY = false;
    public static boolean NEW_DOWNLOAD_GATEWAY = false;
    public static boolean USE_STRONG_CIPHER = false;
    public static boolean USE_IV_CIPHER = false;
    public static boolean CUSTOM_SECRET = false;
    public static boolean HOST_WHITELIST = false;
    public static boolean BEARER_AUTH = false;
    public static boolean NET_LOG_ENABLED = true;
    public static boolean NET_LOG_FULL = false;

    // 密钥(占位值, 与任何服务器密钥无关)
    public static final String PARAM_CIPHER_KEY = "local-param-key0";
    /**
     * The key fields are final, so unlike the address fields they cannot be reassigned at runtime
     * by server config or tests.
     */
    public static final String ENCRYPT_KEY = "local-qrcode-k01";
    public static final String QR_CODE_KEY = "local-qrcode-k02";
    public static final String MSPACE_SIGN_KEY = "local-mspace-key";
    /** 运营商一键登录的应用 ID 和密钥(占位值) */
    public static final String APP_ID = "000000000000";
    public static final String APP_KEY = "00000000000000000000000000000000";

    // 常量
    /** 默认企业编码 */
    public static final String DEFAULT_ENTER_CODE = "9999";
    /** 团队助手的号码 */
    public static final String TEAM_UID = "902";
    /**
     * A drawable resource id fixed at build time, not a path or url.
     */
    public static final int DEFAULT_HEAD_IMAGE = R.drawable.head_default;
    /** 意见反馈会话的默认对象 */
    public static final String DEFAULT_LIST_DATA = "900";
    public static final String PLUGIN_PACKAGE_NAME = "com.ralreno.oncon.plugin";
    /** 未配置移动空间地址时的明文地址 */
    public static final String PLAIN_MSPACE_URL = "";

    // 二维码前缀
    public static String URL_H5 = "http://127.0.0.1:8080/h5/addfriend?data=";
    // ScanResultHandler 去掉登录码的前 16 个字符、Weex 码的前 2 个字符
    public static String URL_LOGIN = "oncon://qrlogin/";
    /**
     * The login prefix above is 16 characters long, the count the scan handler strips. These two
     * prefixes are 2 characters each and differ only in letter case.
     */
    public static String URL_WEEX = "W:";
    public static String URL_WEEX_ALT = "w:";

    // 页面地址
    public static String HELP_URL = "http://127.0.0.1:8080/luckypacket/help.html";
    public static String TRANSFER_BIND_URL = "http://127.0.0.1:8080/weex/transfer_bind.js";
    public static String WEEX_PAYMENT_PAGE = "http://127.0.0.1:8080/weex/payment.js";
    public static String ORG_MANAGE_URL = "http://127.0.0.1:8080/org/manage.html";
    public static String CUSTOMER_URL = "http://127.0.0.1:8080/customer.html";
    public static String PHOTO_URL = "http://127.0.0.1:8080/photo/";
    public static String IMAGE_BASE_URL = "http://127.0.0.1:8080/image/";
    public static String feedbackUrl = "http://127.0.0.1:8080/feedback.html";
    /** 网页缓存标识, 清空后重新加载 */
    public static String webCacheKey = "";

    // 服务器下发的地址(applyServerConfig)
    public static String createTeamUrl = "";
    /**
     * The server-delivered addresses start as "", so any reader must handle an empty address until
     * the server config has been applied.
     */
    public static String manageTeamUrl = "";
    public static String closeTeamUrl = "";
    public static String personInfoUrl = "";
    public static String publishActivityUrl = "";
    public static String publishTopicUrl = "";
    public static String addressTestUrl = "";
    public static String clubUrl = "";
    public static String fileServiceUrl = "";
    public static String editSchoolInfoUrl = "";
    public static String reportUrl = "";
    public static String syncPersonalPutUrl = "";
    public static String syncPersonalGetUrl = "";
    public static String connectionsCardUrl = "";
    public static String signOtherUrl = "";
    public static String signInternalUrl = "";
    public static String masPushUrl = "";
    public static String qrcodePrefix = "";

    /** 扫码来源 */
    public enum ScanMode {
        Scan
    }

    /**
     * 是否走自有 IM 同步(否则只初始化第三方 IM).
     */
    public static boolean isSyncAllowed() {
        // IM_ENABLED is read on every call, so changing it at runtime takes effect at the next
        // check.
        return IM_ENABLED;
    }
}
