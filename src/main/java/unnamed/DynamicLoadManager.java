/*
 * A process-wide singleton that finds a package's APK among downloaded files, loads it into
 * DLPluginManager, and starts its activities. APKs are matched by the package name inside each
 * archive, not by file name. Each search therefore parses every .apk in the download folder. A
 * package already known to the plugin manager skips that search.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.widget.Toast;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;

import java.io.File;

/**
 * Plugin apps (app_type "plugin"): APKs downloaded to AppDataManager.DOWNLOAD_PATH and run
 * through dynamic-load-apk's DLPluginManager.
 */
public class DynamicLoadManager {
    private static DynamicLoadManager instance;
    public Context context;
    public DLPluginManager pluginManager;

    private DynamicLoadManager(Context context) {
        // Holding the application context keeps the singleton from retaining an activity; the
        // given context is used only when there is none.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        pluginManager = DLPluginManager.getInstance(this.context);
    }

    /**
     * The context matters only on the first call; later calls return the existing instance
     * whatever is passed.
     */
    public static synchronized DynamicLoadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DynamicLoadManager(context);
        }
        return instance;
    }

    /** The downloaded APK of a package, or null. */
    public File findApk(String packageName) {
        // listFiles gives null when the folder is missing or unreadable, which is treated as no
        // APK.
        File[] files = new File(AppDataManager.DOWNLOAD_PATH).listFiles();
        if (files == null || packageName == null) {
            return null;
        }
        for (File f : files) {
            if (f.getName().endsWith(".apk")) {
                // When several APKs carry the same package name, the first one listed wins.
                PackageInfo info = PackageInfoUtil.getArchiveInfo(context, f.getAbsolutePath());
                if (info != null && packageName.equals(info.packageName)) {
                    return f;
                }
            }
        }
        return null;
    }

    public boolean hasPlugin(String packageName) {
        // Also true for an APK that is downloaded but not yet loaded.
        return pluginManager.getPackage(packageName) != null || findApk(packageName) != null;
    }

    /** Loads the downloaded APK of the package; false when there is none. */
    public boolean loadPlugin(String packageName) {
        if (pluginManager.getPackage(packageName) != null) {
            return true;
        }
        File apk = findApk(packageName);
        // False when no APK is found or when loadApk returns null.
        return apk != null && pluginManager.loadApk(apk.getAbsolutePath()) != null;
    }

    /** Starts a plugin screen, loading the plugin first; a failure is shown as a toast. */
    public void startActivity(Context context, DLIntent intent) {
        // The load result is ignored; the start result below decides whether a failure is
        // reported.
        loadPlugin(intent.getPluginPackage());
        int result = pluginManager.startPluginActivity(context, intent);
        // A failure is logged with its result code and shown as a toast; nothing is thrown to the
        // caller.
        if (result != DLPluginManager.START_RESULT_SUCCESS) {
            Log.d("plugin start failed " + result + ": " + intent.getPluginPackage() + "/" + intent.getPluginClass());
            Toast.makeText(context, R.string.appcenter_plugin_unavailable, Toast.LENGTH_SHORT).show();
        }
    }
}
