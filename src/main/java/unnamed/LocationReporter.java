package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.net.NetConnectMan;

import org.json.JSONObject;

/**
 * 位置上报: 取最近一次已知位置, 报到定位服务器 (UPLOAD_URL_ONLOC), 没有该地址时走应用接口 (report_location).
 */
public class LocationReporter {
    public static final String TAG = "LocationReporter";

    public static void report(final boolean force, final boolean clearData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                reportSync(force, clearData);
            }
        }).start();
    }

    public static boolean reportSync(boolean force, boolean clearData) {
        try {
            Location location = lastKnownLocation();
            if (location == null && !force) {
                return false;
            }
            JSONObject p = new JSONObject();
            p.put("mobile", UserSession.getInstance().getMobile());
            p.put("force", force ? "1" : "0");
            p.put("clear", clearData ? "1" : "0");
            if (location != null) {
                p.put("lat", String.valueOf(location.getLatitude()));
                p.put("lon", String.valueOf(location.getLongitude()));
                p.put("accuracy", String.valueOf(location.getAccuracy()));
                p.put("time", String.valueOf(location.getTime()));
            }
            if (!TextUtils.isEmpty(NetConnectMan.UPLOAD_URL)) {
                return NetConnectMan.postJson(NetConnectMan.UPLOAD_URL, p.toString()) != null;
            }
            return new ApiRequest(MyApplication.getInstance()).post("report_location", p).isSuccess();
        } catch (Throwable t) {
            Log.error(TAG, t);
            return false;
        }
    }

    public static Location lastKnownLocation() {
        LocationManager lm = (LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Log.d(TAG + ": " + e.getMessage());
            }
        }
        return best;
    }
}
