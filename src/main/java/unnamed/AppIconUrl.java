package unnamed;

import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * An app icon for Glide: fetched over HTTP from its URL and cached by app id plus URL, so a new
 * icon URL of the same app is fetched again while the same URL is served from cache. An app
 * without an icon URL gets a URL no fetcher opens, so the placeholder stays.
 */
public class AppIconUrl extends GlideUrl {
    public static final String NO_ICON = "appicon:none";
    public final String appId;
    public final String url;

    public AppIconUrl(String appId, String url) {
        super(TextUtils.isEmpty(url) ? NO_ICON : url);
        this.appId = appId == null ? "" : appId;
        this.url = url == null ? "" : url;
    }

    @Override
    public String getCacheKey() {
        return "appicon:" + appId + ":" + url;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AppIconUrl)) {
            return false;
        }
        AppIconUrl other = (AppIconUrl) o;
        return appId.equals(other.appId) && url.equals(other.url);
    }

    @Override
    public int hashCode() {
        return 31 * appId.hashCode() + url.hashCode();
    }
}
