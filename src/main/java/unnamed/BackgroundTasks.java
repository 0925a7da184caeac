/*
 * Keeps one AppDatabaseHelper per database name, created on first request and reused. runTasks
 * closes them all and empties the cache. All methods synchronize on the singleton.
 */
package unnamed;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * 按账号打开的数据库 (AppDatabaseHelper) 缓存; 登出时 runTasks 关闭它们.
 */
public class BackgroundTasks {
    private static BackgroundTasks instance;

    /**
     * Keyed by database name; entries live until runTasks.
     */
    private final Map<String, AppDatabaseHelper> helpers = new HashMap<String, AppDatabaseHelper>();

    public static synchronized BackgroundTasks getInstance() {
        if (instance == null) {
            instance = new BackgroundTasks();
        }
        return instance;
    }

    public synchronized SQLiteDatabase getDatabase(String databaseName) {
        // A null or empty name yields null, as does any failure while opening.
        if (databaseName == null || databaseName.length() == 0) {
            return null;
        }
        try {
            AppDatabaseHelper helper = helpers.get(databaseName);
            if (helper == null) {
                helper = new AppDatabaseHelper(MyApplication.getInstance(), databaseName);
                helpers.put(databaseName, helper);
            }
            // Asked on every call; after runTasks the map is empty, so a new helper is built.
            return helper.getWritableDatabase();
        } catch (Throwable t) {
            Log.error(t);
            return null;
        }
    }

    /** 登出时: 关闭所有打开的账号数据库 */
    public synchronized void runTasks() {
        for (AppDatabaseHelper helper : helpers.values()) {
            try {
                helper.close();
            } catch (Throwable t) {
                Log.error(t);
            }
        }
        helpers.clear();
    }
}
