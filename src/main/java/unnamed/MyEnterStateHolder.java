package unnamed;

import android.content.Intent;

import com.ralreno.oncon.application.MyApplication;

/** Whether "my enterprise" (skin, entries) changed and must be reloaded; announced as ONCON_MYENTER_CHANGEED. */
public class MyEnterStateHolder {

    private static volatile boolean enabled;

    public static void setEnabled(boolean value) {
        enabled = value;
        if (value) {
            AppHelper.sendLocalBroadcast(MyApplication.getInstance(), new Intent("ONCON_MYENTER_CHANGEED"));
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
