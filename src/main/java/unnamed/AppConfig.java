package unnamed;

import android.widget.ImageView;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 应用级开关和默认值(启动页、登录、应用中心等).
 */
public class AppConfig {

    /**
     * Public static fields shared across the app. The final ones are constants. Non-final ones can
     * be changed at runtime by any code, with no synchronisation. The exception is justRegistered,
     * an AtomicBoolean that can be set and read safely across threads.
     */
    public static final String LOG_TAG = "oncon";
    public static final String LOCATION_LOG_TAG = "onloc";
    public static final String VERSION_NAME = "5.4.0";

    // 启动页
    /** 启动页停留时间(毫秒), 0 为不停留 */
    public static long splashDuration = 3000L;
    /** 是否显示倒计时(同时可点击跳过) */
    public static boolean showRestTime = true;
    public static boolean newSplashEnabled = true;
    /** 启动图是否用 Glide 加载服务器图片 */
    public static boolean glideSplashEnabled = true;
    /**
     * CENTER_CROP scales the splash image to fill the view and crops whatever overflows.
     */
    public static ImageView.ScaleType splashScaleType = ImageView.ScaleType.CENTER_CROP;
    /** 通知点击带入的会话 ID 参数名 */
    public static final String chatIdExtraKey = "chatId";
    /** 外部 scheme 链接中 Base64 地址的参数名 */
    public static final String schemeUrlParamKey = "openweb";

    // 登录
    public static boolean loginNotRequired = false;
    public static boolean autoLoginEnabled = true;
    public static boolean gestureLockEnabled = false;
    public static boolean requireSubAccount = false;
    public static boolean requireBindAccount = false;
    public static boolean resetOnLogout = false;
    public static String savedLoginInfo = "";
    /** 刚完成注册(一键注册后置位) */
    public static final AtomicBoolean justRegistered = new AtomicBoolean(false);
    public static boolean REAL_NAME_ENABLED = false;

    // 配置默认值
    public static final boolean ENCRYPT_ENABLED = false;
    /** 本地配置加密用的密钥(占位值) */
    public static final String CRYPT_KEY = "local-prefs-key0";
    public static final boolean CAN_CHANGE_MOBILE_DEFAULT = true;
    public static final boolean SHOW_FIND_PWD_DEFAULT = true;
    public static final boolean SHOW_REG_DEFAULT = true;
    public static final boolean ROTATE_DEFAULT = false;
    public static final boolean MANAGE_TEAM_DEFAULT = false;
    /**
     * Fixed defaults; since they are final, changing one means editing this line.
     */
    public static final int CONF_SIP_CODEC_DEFAULT = 0;

    // 应用中心
    public static boolean categoryListMode = false;
    public static boolean categoryStyle = false;
    public static boolean showTopApps = true;
    public static boolean topAppsEnabled = true;
    public static boolean workbenchEnabled = false;
    public static boolean showTitleRightButton = true;
    public static boolean titleRightEnabled = true;
    public static boolean nfcEnabled = false;
    public static String nfcAuthUrl = "";
    public static String nfcUrl = "";
    public static String NFC_URL = "";
    public static boolean showAppAds = true;
    public static boolean bannerEnabled = true;
    public static boolean showOrgInDefaultEnter = false;
    public static boolean showOrgForDefaultEnter = false;
    public static boolean checkManagePermission = true;
    public static boolean checkMngPermission = true;
    public static boolean MORE_MENU_ENABLED = true;

    /** 网页标题栏右上角的分享方式 */
    public enum ShareMode {
        None, Share
    }

    /**
     * Starts at Share, one of the two ShareMode values.
     */
    public static ShareMode currentShareMode = ShareMode.Share;

    /** 音频播放方式, 以序号保存 */
    public enum PlayMode {
        /**
         * Porder is the only constant, so its ordinal, as saved, is 0.
         */
        Porder
    }
}
