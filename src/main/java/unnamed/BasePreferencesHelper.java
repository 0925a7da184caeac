/*
 * Opens a named private SharedPreferences file once and keeps it versioned, in the way
 * SQLiteOpenHelper versions a database. The first getPreferences call reads the stored version,
 * runs onCreate when none is stored or onUpgrade when it is lower, then writes the current version
 * and caches the file for every later call. Subclasses must supply onCreate and may override
 * onUpgrade, which does nothing by default.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 版本管理，类似 SQLiteOpenHelper：首次打开调用 onCreate，
 * 版本号变大时调用 onUpgrade，版本号记录在同一文件的 PREF_VERSION_KEY 下。
 */
public abstract class BasePreferencesHelper {
    public static final String PREF_VERSION_KEY = "pref_version";

    private final Context context;
    private final String name;
    private final int version;
    private SharedPreferences preferences;

    public BasePreferencesHelper(Context context, String name, int version) {
        // Versions start at 1 because getPreferences reads 0 when no version is stored and treats
        // that as a new file.
        if (version < 1) {
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.name = name;
        this.version = version;
    }

    public synchronized SharedPreferences getPreferences() {
        if (preferences != null) {
            return preferences;
        }
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        int oldVersion = sp.getInt(PREF_VERSION_KEY, 0);
        // A stored version higher than the current one runs neither hook but is still overwritten
        // below; for example, stored 3 with current 2 calls nothing and leaves 2 stored.
        if (oldVersion != version) {
            if (oldVersion == 0) {
                onCreate(sp);
            } else if (oldVersion < version) {
                onUpgrade(sp, oldVersion, version);
            }
            // commit writes synchronously, so the new version is on disk before the preferences
            // are returned.
            sp.edit().putInt(PREF_VERSION_KEY, version).commit();
        }
        preferences = sp;
        return sp;
    }

    public abstract void onCreate(SharedPreferences sp);

    public void onUpgrade(SharedPreferences sp, int oldVersion, int newVersion) {
    }
}
