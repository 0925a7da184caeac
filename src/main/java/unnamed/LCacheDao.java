package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.CacheInfoData;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Weex form drafts in the per-account table app_form_bg(appid, fncode, itemid, content,
 * attachment, status). Queries return itemid → row maps in _id order.
 */
public class LCacheDao {
    public static final String TABLE = "app_form_bg";
    public SQLiteDatabase database;

    public LCacheDao(String databaseName) {
        database = BackgroundTasks.getInstance().getDatabase(databaseName);
    }

    public synchronized void clearAll() {
        if (database == null) {
            return;
        }
        database.delete(TABLE, null, null);
    }

    public synchronized void deleteByStatus(String appid, String fncode, String status) {
        if (database == null) {
            return;
        }
        database.delete(TABLE, "appid=? AND fncode=? AND status=?", new String[]{appid, fncode, status});
    }

    public synchronized void deleteByItemId(String appid, String fncode, String itemid) {
        if (database == null) {
            return;
        }
        database.delete(TABLE, "appid=? AND fncode=? AND itemid=?", new String[]{appid, fncode, itemid});
    }

    /** The first row with this itemid, whatever its app and function code; null if none. */
    public synchronized CacheInfoData findItem(String itemid) {
        HashMap<String, CacheInfoData> map = query("itemid=?", new String[]{itemid}, "1");
        return map.isEmpty() ? null : map.values().iterator().next();
    }

    /** Inserts a new draft with status 1. title has no column and is not stored. */
    public synchronized boolean saveItem(String appid, String fncode, String itemid, String title, String content,
                                         String attachment) {
        if (database == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("appid", appid);
        values.put("fncode", fncode);
        values.put("itemid", itemid);
        values.put("content", content);
        values.put("attachment", attachment);
        values.put("status", 1);
        return database.insert(TABLE, null, values) != -1;
    }

    /** itemnum rows from row start (0-based) of this app and function code. */
    public synchronized HashMap<String, CacheInfoData> queryPage(String appid, String fncode, int start, int itemnum) {
        return query("appid=? AND fncode=?", new String[]{appid, fncode}, limit(start, itemnum));
    }

    public synchronized HashMap<String, CacheInfoData> queryPageByStatus(String appid, String fncode, String status,
                                                                         int start, int itemnum) {
        return query("appid=? AND fncode=? AND status=?", new String[]{appid, fncode, status}, limit(start, itemnum));
    }

    public synchronized HashMap<String, CacheInfoData> queryAll(String appid, String fncode) {
        return query("appid=? AND fncode=?", new String[]{appid, fncode}, null);
    }

    public synchronized HashMap<String, CacheInfoData> queryKeysByStatus(String appid, String fncode, String status) {
        return query("appid=? AND fncode=? AND status=?", new String[]{appid, fncode, status}, null);
    }

    private static String limit(int start, int itemnum) {
        return Math.max(start, 0) + "," + Math.max(itemnum, 0);
    }

    private HashMap<String, CacheInfoData> query(String selection, String[] args, String limit) {
        LinkedHashMap<String, CacheInfoData> map = new LinkedHashMap<>();
        if (database == null) {
            return map;
        }
        Cursor c = null;
        try {
            c = database.query(TABLE, null, selection, args, null, null, "_id", limit);
            while (c.moveToNext()) {
                CacheInfoData d = new CacheInfoData();
                d.appid = c.getString(c.getColumnIndex("appid"));
                d.fncode = c.getString(c.getColumnIndex("fncode"));
                d.itemid = c.getString(c.getColumnIndex("itemid"));
                d.content = c.getString(c.getColumnIndex("content"));
                d.attachment = c.getString(c.getColumnIndex("attachment"));
                d.status = c.getInt(c.getColumnIndex("status"));
                map.put(d.itemid, d);
            }
        } catch (Exception e) {
            Log.e(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return map;
    }
}
