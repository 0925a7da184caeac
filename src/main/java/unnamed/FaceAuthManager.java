/*
 * Keeps real-name verification records in the "face_auth" preferences, keyed by mobile.
 * saveAuthInfo writes a record's JSON under its mobile. getAuthInfoMap first adds the signed-in
 * user's own record, then every stored string entry. A stored entry with the same mobile replaces
 * the own record's value but keeps its first position in the map.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.oncon.application.MyApplication;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 已知的实名认证信息：自己的（个人资料页保存的）和按手机号保存在 "face_auth" 配置中的其他人的
 */
public class FaceAuthManager {

    public static final String PREFS = "face_auth";

    private static FaceAuthManager instance;

    /**
     * Lazily created; synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized FaceAuthManager getInstance() {
        if (instance == null) {
            instance = new FaceAuthManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Stores the info under its mobile.
     */
    public void saveAuthInfo(FaceAuthInfo info) {
        // A record without a mobile is dropped, since the mobile is its key.
        if (info == null || info.mobile == null || info.mobile.length() == 0) {
            return;
        }
        prefs().edit().putString(info.mobile, info.toAuthString()).apply();
    }

    public Map<String, FaceAuthInfo> getAuthInfoMap() {
        Map<String, FaceAuthInfo> map = new LinkedHashMap<String, FaceAuthInfo>();
        // The signed-in user's own record, as the profile screen saved it.
        FaceAuthInfo own = new FaceAuthInfo();
        own.parse(new PreferencesManager(MyApplication.getInstance()).getUserSafetyAuth());
        if (own.mobile != null && own.mobile.length() > 0) {
            map.put(own.mobile, own);
        }
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            if (entry.getValue() instanceof String) {
                FaceAuthInfo info = new FaceAuthInfo();
                info.parse((String) entry.getValue());
                // The preference key overrides whatever mobile the stored JSON held.
                info.mobile = entry.getKey();
                map.put(entry.getKey(), info);
            }
        }
        return map;
    }
}
