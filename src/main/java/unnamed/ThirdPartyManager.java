package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ralreno.core.util.Log;
import com.umeng.socialize.PlatformConfig;

/**
 * 第三方平台配置: 从清单 meta-data 读微博/QQ/微信的应用号交给分享 SDK; 退出进程前释放.
 */
public class ThirdPartyManager {
    private static ThirdPartyManager instance;
    private boolean initialized = false;

    public static synchronized ThirdPartyManager getInstance() {
        if (instance == null) {
            instance = new ThirdPartyManager();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta == null) {
                return;
            }
            if (meta.getString("SINA_APPKEY") != null) {
                PlatformConfig.setSinaWeibo(meta.getString("SINA_APPKEY"), meta.getString("SINA_SECRET"), meta.getString("SINA_REDIRECT"));
            }
            if (meta.getString("QQ_APPID") != null) {
                PlatformConfig.setQQZone(meta.getString("QQ_APPID"), meta.getString("QQ_APPKEY"));
            }
            if (meta.getString("WEIXIN_APPID") != null) {
                PlatformConfig.setWeixin(meta.getString("WEIXIN_APPID"), meta.getString("WEIXIN_SECRET"));
            }
        } catch (Throwable t) {
            Log.error(t);
        }
    }

    public synchronized void release() {
        initialized = false;
    }
}
