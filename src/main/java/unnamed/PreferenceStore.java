/*
 * Lazily created single store over one private preferences file. Reads return an empty string for
 * a missing key, and writes are applied asynchronously.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用级键值存储（SharedPreferences "preference_store"）。
 */
public class PreferenceStore {
    public static final String NAME = "preference_store";
    private static PreferenceStore instance;
    private final SharedPreferences sp;

    private PreferenceStore(Context context) {
        // The application context is kept, so the shared instance does not hold on to the activity
        // that first asked for it; contexts passed by later callers are ignored.
        sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
