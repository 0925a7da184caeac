/*
 * Connectivity checks: availability delegates to NetworkUtils, isConnected asks the system for the
 * active network, and isWifiEnabled reports whether the Wi-Fi radio is on.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.ralreno.oncon.application.MyApplication;

public class NetworkUtils2 {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * A null context, a missing connectivity service or no active network all count as not
     * connected.
     */
    public static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when Wi-Fi is switched on, even if no network is joined; it reads the application
     * context, so it needs no caller context.
     */
    public static boolean isWifiEnabled() {
        WifiManager wm = (WifiManager) MyApplication.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wm != null && wm.isWifiEnabled();
    }
}
