/*
 * Reports device connectivity: whether mobile data or Wi-Fi is connected, the preferred APN name
 * from the telephony carriers content provider, and whether the phone has no call in progress. The
 * ConnectivityManager is fetched lazily on the first connection check and cached in a field both
 * checks share. notifyNetworkState passes all three network readings to a listener in one call.
 * isNetworkAvailable treats the network as available when Wi-Fi is connected, or when mobile data
 * is connected while the phone is idle.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    public Context             context;
    /**
     * Filled on first use by isMobileConnected or isWifiConnected; it stays null if the system
     * service lookup returns null.
     */
    public ConnectivityManager connectivityManager;

    public NetworkUtils(Context context) {
        this.context = context;
    }

    public String getApn() {
        // Returned unchanged when the query yields null or no rows.
        String apn = "";
        Uri uri = Uri.parse("content://telephony/carriers/preferapn");
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        // Each row overwrites apn, so with several rows the last one's value is returned.
        while (cursor != null && cursor.moveToNext()) {
            apn = cursor.getString(cursor.getColumnIndex("apn"));
        }

        if (cursor != null) {
            cursor.close();
        }
        return apn;
    }

    public boolean isMobileConnected() {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null) {
                NetworkInfo.State mobile = networkInfo.getState();
                // Only CONNECTED counts; a CONNECTING or SUSPENDED mobile network returns false.
                if (NetworkInfo.State.CONNECTED == mobile) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isWifiConnected() {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null) {
                NetworkInfo.State wifi = networkInfo.getState();
                // As with mobile, any state other than CONNECTED, including CONNECTING, returns
                // false.
                if (NetworkInfo.State.CONNECTED == wifi) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isPhoneIdle() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int state = tm.getCallState();
        // Ringing and off-hook states both return false.
        if (TelephonyManager.CALL_STATE_IDLE == state) {
            return true;
        }
        return false;
    }

    public void notifyNetworkState(NetworkStateListener listener) {
        // Arguments are evaluated left to right, so the APN query runs after both connection
        // checks.
        listener.onNetworkState(isMobileConnected(), isWifiConnected(), getApn());
    }

    public interface NetworkStateListener {
        void onNetworkState(boolean mobile, boolean wifi, String apn);
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean available = false;
        // A new instance per call means the cached ConnectivityManager is not reused between
        // calls.
        NetworkUtils utils = new NetworkUtils(context);
        if (utils.isWifiConnected()) {
            available = true;
        } else if (utils.isPhoneIdle()) {
            available = utils.isMobileConnected();
        }
        return available;
    }

}
