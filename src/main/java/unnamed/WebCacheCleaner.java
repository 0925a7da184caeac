/*
 * Removes WebView data from two places: cache-directory entries whose lower-cased names contain
 * "webview" or "chromium", and the Cache and Default/HTTP Cache folders under app_webview in the
 * app's data directory.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/** Deletes the WebView caches of the app (after the server changed the web apps). */
public class WebCacheCleaner {

    public static void clear(Context context) {
        File cache = context.getCacheDir();
        File[] files = cache == null ? null : cache.listFiles();
        if (files != null) {
            for (File f : files) {
                String n = f.getName().toLowerCase();
                if (n.contains("webview") || n.contains("chromium")) {
                    delete(f);
                }
            }
        }
        // The data directory is taken to be the parent of the files directory.
        File data = context.getFilesDir() == null ? null : context.getFilesDir().getParentFile();
        if (data != null) {
            delete(new File(new File(data, "app_webview"), "Cache"));
            delete(new File(new File(data, "app_webview"), "Default/HTTP Cache"));
        }
    }

    /**
     * Deletes recursively, children first, because File.delete fails on a non-empty directory.
     * Failed deletions are ignored.
     */
    private static void delete(File f) {
        if (f == null || !f.exists()) {
            return;
        }
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
