/*
 * Keeps a set of install URLs in private SharedPreferences, so record, remove and contains see the
 * same list across restarts; the methods are synchronized on the queue.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/** App downloads/installs in progress, by install URL (kept in SharedPreferences). */
public class InstallQueue {
    public static final String PREF_NAME = "oncon_install_queue";
    private static final String KEY = "urls";
    private final SharedPreferences prefs;

    public InstallQueue(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public synchronized void record(String url) {
        // The stored set is copied before it is changed, because the set from getStringSet must
        // not be modified. apply writes in the background.
        Set<String> urls = new HashSet<>(prefs.getStringSet(KEY, new HashSet<String>()));
        urls.add(url);
        prefs.edit().putStringSet(KEY, urls).apply();
    }

    public synchronized void remove(String url) {
        Set<String> urls = new HashSet<>(prefs.getStringSet(KEY, new HashSet<String>()));
        // Writes only when the URL was actually present.
        if (urls.remove(url)) {
            prefs.edit().putStringSet(KEY, urls).apply();
        }
    }

    public synchronized boolean contains(String url) {
        return prefs.getStringSet(KEY, new HashSet<String>()).contains(url);
    }
}
