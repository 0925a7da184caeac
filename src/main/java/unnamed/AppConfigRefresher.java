package unnamed;

import android.content.Intent;

import com.ralreno.oncon.application.MyApplication;

/** Announces that the app configuration changed (local broadcast ACTION). */
public class AppConfigRefresher {

    public static final String ACTION = "ONCON_APP_CONFIG_CHANGED";

    public static void refresh() {
        AppHelper.sendLocalBroadcast(MyApplication.getInstance(), new Intent(ACTION));
    }
}
