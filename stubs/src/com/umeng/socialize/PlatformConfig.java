// Stand-in for the Umeng share/OAuth SDK (com.umeng.umsdk:share-core), which no registry here serves.
// Platforms count as configured once an app id has been set for them.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * In this stub, a platform counts as configured once a non-empty app id is stored, and
 * setSinaWeibo drops its redirect URL.
 */
public class PlatformConfig {

    public static class Platform {
        public final SHARE_MEDIA media;
        public String appId;
        public String appSecret;

        public Platform(SHARE_MEDIA media) {
            this.media = media;
        }

        public boolean isConfigured() {
            return appId != null && appId.length() > 0;
        }
    }

    private static final Map<SHARE_MEDIA, Platform> platforms = new HashMap<SHARE_MEDIA, Platform>();

    public static synchronized Platform getPlatform(SHARE_MEDIA media) {
        Platform p = platforms.get(media);
        if (p == null) {
            p = new Platform(media);
            platforms.put(media, p);
        }
        return p;
    }

    public static void setSinaWeibo(String key, String secret, String redirectUrl) {
        set(SHARE_MEDIA.SINA, key, secret);
    }

    public static void setQQZone(String id, String key) {
        set(SHARE_MEDIA.QQ, id, key);
    }

    public static void setWeixin(String id, String secret) {
        set(SHARE_MEDIA.WEIXIN, id, secret);
    }

    private static void set(SHARE_MEDIA media, String id, String secret) {
        Platform p = getPlatform(media);
        p.appId = id;
        p.appSecret = secret;
    }
}
