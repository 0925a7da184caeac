/*
 * The versions live only in this process's memory and start again from zero after a restart.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * 头像缓存键：每个号码一个版本号，头像文件更新后 markDirty 使版本加一，
 * Glide 以 "号码:版本" 作签名，键变了就重新加载。
 */
public class HeadCacheManager {
    private static HeadCacheManager instance;
    private final Map<String, Integer> versions = new HashMap<>();

    public static synchronized HeadCacheManager getInstance() {
        if (instance == null) {
            instance = new HeadCacheManager();
        }
        return instance;
    }

    public synchronized String getCacheKey(String mobile) {
        Integer v = versions.get(mobile);
        // An unknown number counts as version 0, e.g. "u1:0"; after one markDirty the key is
        // "u1:1".
        return mobile + ":" + (v == null ? 0 : v);
    }

    public synchronized void markDirty(String mobile) {
        Integer v = versions.get(mobile);
        versions.put(mobile, v == null ? 1 : v + 1);
    }
}
