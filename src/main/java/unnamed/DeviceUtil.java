/*
 * Returns the raw ANDROID_ID, or "" when it is absent, with no UUID fallback, unlike
 * DeviceInfo.getDeviceId.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备标识 (ANDROID_ID).
 */
public class DeviceUtil {

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
