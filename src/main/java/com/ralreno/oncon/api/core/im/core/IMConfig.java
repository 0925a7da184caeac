/*
 * Loads the IM app key and the per-vendor push IDs, keys and secrets from the application's
 * manifest meta-data into a single shared instance. Callers get that instance through getInstance
 * and must call loadConfig with a Context before reading the instance fields. The static flags are
 * not touched by loadConfig and are set from outside. The two nested enums map
 * production/development sandbox and notification on/off to the string codes "0" and "1".
 */
package com.ralreno.oncon.api.core.im.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ralreno.core.util.Log;

import unnamed.ConfigConstants;

public class IMConfig {

    /**
     * Created lazily by getInstance on first access, with no locking around the check.
     */
    public static IMConfig instance;

    public static boolean USE_GOOGLE_FIREBASE;

    public static String USE_GOOGLE_FIREBASE_ID = "";
    /**
     * USE_GOOGLE_FIREBASE_TOKEN firebase token
     */
    public static String USE_GOOGLE_FIREBASE_TOKEN = "";

    /**
     * USE_SSL 是否使用SSL连接
     */
    public static boolean USE_SSL = true;

    /**
     * Empty until loadConfig runs; afterwards each field holds whatever Bundle.getString returned,
     * which is null when the key is absent or not stored as a string.
     */
    public String APPKEY = "";
    public String ONCON_APPID = "";
    public String HUAWEI_APPID = "";

    public String XIAOMI_APPID = "";
    public String XIAOMI_APPKEY = "";

    public String OPPO_APPID = "";
    public String OPPO_APPKEY = "";
    public String OPPO_APPSECRET = "";

    public String VIVO_APPID = "";
    public String VIVO_APPKEY = "";
    public String VIVO_APPSECRET = "";

    public static boolean ONLY_DEAL_PUSH_MSG = false;


    public static IMConfig getInstance() {
        if (instance == null) {
            instance = new IMConfig();
        }
        return instance;
    }

    /**
     * load config
     *
     * @param context context
     */
    public boolean loadConfig(Context context) {

        // Fails hard only when the package itself can't be resolved or the manifest has no
        // meta-data block; each key after that is read in its own try, so one bad key does not
        // stop the rest, and the method returns true whenever it returns at all.
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.warn("conf", e.getMessage());
            throw new RuntimeException("找不到ApplicationInfo");
        }
        Bundle metaData = appInfo.metaData;
        if (metaData == null) {
            throw new RuntimeException("请确认meta属性写在清单文件里的application节点以内");
        }
        try {
            // Bundle.getString gives null for a missing key, so a missing entry replaces the
            // empty-string default with null rather than leaving it.
            APPKEY = metaData.getString("ONCONIM_APPKEY");
        } catch (Throwable e) {
            Log.error(ConfigConstants.TAG, e.getMessage(), e);
        }
        try {
            XIAOMI_APPID = metaData.getString("xiaomi_appid");
        } catch (Throwable e) {
            Log.error(ConfigConstants.TAG, e.getMessage(), e);
        }
        try {
            XIAOMI_APPKEY = metaData.getString("xiaomi_appkey");
        } catch (Throwable e) {
            Log.error(ConfigConstants.TAG, e.getMessage(), e);
        }

        // From here on, read failures are printed to standard error instead of going through Log.
        try {
            HUAWEI_APPID = metaData.getString("huawei_appid");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            OPPO_APPID =metaData.getString("oppo_appid");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            OPPO_APPKEY = metaData.getString("oppo_appkey");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            OPPO_APPSECRET = metaData.getString("oppo_appsecret");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            VIVO_APPID = metaData.getString("vivo_appid");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            VIVO_APPKEY = metaData.getString("vivo_appkey");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            VIVO_APPSECRET = metaData.getString("vivo_appsecret");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            ONCON_APPID = metaData.getString("oncon_appid");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Sandbox codes: PRODUCT is "0" and DEBUG is "1".
     */
    public enum Sandbox {
        /**
         * 生产环境
         */
        PRODUCT("0"),
        /**
         * 开发环境
         */
        DEBUG("1");
        public String value;

        Sandbox(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * OPEN maps to "0" and CLOSE to "1", the same code order as Sandbox.
     */
    public enum Ntfyopen {
        /**
         * 开启通知
         */
        OPEN("0"),
        /**
         * 关闭通知
         */
        CLOSE("1");

        public String value;

        Ntfyopen(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
