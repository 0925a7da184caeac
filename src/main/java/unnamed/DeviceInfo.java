/*
 * Static device helpers: a stable device id, screen launchers (dialer, settings pages, app market,
 * scanner, any activity class), the status bar height, file Uris for other apps, and a permission
 * check. The id comes from ANDROID_ID, falling back to a random UUID persisted in shared
 * preferences on first use. Every launch goes through startSafely. It adds NEW_TASK when the
 * context is not an Activity and reports a missing handler as false instead of crashing.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.barcode.core.CaptureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 设备相关：设备标识、拨号、系统设置页、应用市场、扫码、文件 Uri、权限检查。
 */
public class DeviceInfo {
    /**
     * Private preferences file that holds the generated "uuid" entry.
     */
    private static final String PREF = "device_info";

    public static String getDeviceId() {
        return getDeviceId(MyApplication.getInstance());
    }

    /**
     * ANDROID_ID，取不到时用本机保存的 UUID
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An ANDROID_ID that is empty or shorter than 6 characters is treated as unusable and
        // replaced with the stored UUID.
        if (TextUtils.isEmpty(id) || id.length() < 6) {
            id = getDeviceUuid(context);
        }
        return id;
    }

    /**
     * 首次调用时生成并保存的 UUID
     */
    public static synchronized String getDeviceUuid(Context context) {
        // synchronized so that two concurrent first calls cannot each generate and save a
        // different UUID.
        SharedPreferences sp = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            // With the dashes removed, the id is 32 hex characters.
            uuid = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the UUID is on disk before any caller sees it.
            sp.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    public static void dial(Context context, String number) {
        // A null or empty number opens nothing.
        if (TextUtils.isEmpty(number)) {
            return;
        }
        startSafely(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static int getStatusBarHeight(Context context) {
        // Looks the platform status_bar_height dimen up by name; the result is 0 when the resource
        // is absent.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * 打开应用市场中该包名的页面，没有市场时打开网页
     */
    public static void openAppMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // The web store page is tried only when no installed app handles the market scheme.
        if (!startSafely(context, intent)) {
            startSafely(context, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void openWifiSettings(Context context) {
        startSafely(context, new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public static void openLocationSettings(Context context) {
        startSafely(context, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public static void openPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        startSafely(context, intent);
    }

    /**
     * 打开扫码界面
     */
    public static void openScan(Context context) {
        startSafely(context, new Intent(context, CaptureActivity.class));
    }

    /**
     * Same behaviour as openScan.
     */
    public static void startScan(Context context) {
        openScan(context);
    }

    public static void startActivity(Context context, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startSafely(context, intent);
    }

    /**
     * 供相机等外部应用写入的文件 Uri（FileProvider，authority 为 包名.fileprovider）
     */
    public static Uri getFileUri(Context context, String path) {
        File f = new File(path);
        try {
            // The authority must match a FileProvider declared for the app. getUriForFile throws
            // IllegalArgumentException for paths outside that provider's configured roots, and
            // then a plain file Uri is returned instead.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);
        } catch (IllegalArgumentException e) {
            return Uri.fromFile(f);
        }
    }

    /**
     * 检查权限，全部已授予时交给 onPermissionGranted（没有要查的权限时为空数组），否则只把未授予的交给
     * onDenied（运行时授权需在界面上另行申请）
     */
    public static void requestPermissions(PermissionCallback callback, String... permissions) {
        // Uses the application context, so the check works without an activity but can never
        // prompt the user.
        Context context = MyApplication.getInstance();
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // With no permissions passed, denied stays empty, so onPermissionGranted is called with an
        // empty array.
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED) {
                granted.add(p);
            } else {
                denied.add(p);
            }
        }
        // The check still runs when callback is null; the results are simply not reported.
        if (callback == null) {
            return;
        }
        if (denied.isEmpty()) {
            callback.onPermissionGranted(granted.toArray(new String[0]));
        } else {
            callback.onDenied(denied.toArray(new String[0]));
        }
    }

    private static boolean startSafely(Context context, Intent intent) {
        // Android refuses to start an activity from a non-Activity context without
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
