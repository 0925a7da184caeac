package unnamed;

import android.content.Intent;

/** Entry points of the app-center data, as the screens and the session call them. */
public class AppCenterUtils {

    /** Fetches my app list again (AppListRefresher). */
    public static void requestAppList() {
        AppListRefresher.refresh();
    }

    /** Fetches my apps and the store data (ads, store apps) again. */
    public static void refreshApps() {
        AppListRefresher.refresh();
        AppCenterRefresher.refresh(true);
    }

    /** Makes the open screens read the stored app list again. */
    public static void reload() {
        AppSessionManager.sendAppBroadcast(new Intent("ONCON_MYAPP_CHANGEED"));
    }
}
