/*
 * Reads and writes the nickname table of the database it is given. A lookup returns the newest row
 * for a number. A save updates the rows for that number, or inserts one when there are none. Both
 * methods lock on the instance, and ContactManager builds a new instance for each lookup.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * nickname 表：号码 → 昵称和更新时间（"yyyy-MM-dd HH:mm:ss"）。
 */
public class ContactNameResolver {
    public SQLiteDatabase database;

    /**
     * If this comes back null, lookups return ["", ""] and saves do nothing.
     */
    public ContactNameResolver(String databaseName) {
        database = BackgroundTasks.getInstance().getDatabase(databaseName);
    }

    /**
     * 返回 [昵称, 更新时间]，没有记录时两项均为空串
     */
    public synchronized String[] getNicknameInfo(String mobile) {
        String[] res = new String[]{"", ""};
        if (database == null || mobile == null) {
            return res;
        }
        Cursor c = null;
        try {
            // Ordering by _id descending makes the most recently inserted row win when a number
            // has several.
            c = database.query("nickname", new String[]{"name", "upd_time"}, "mobile=?", new String[]{mobile},
                    null, null, "_id DESC");
            if (c != null && c.moveToFirst()) {
                // Null columns become "", so callers can use both entries without null checks.
                res[0] = c.getString(0) == null ? "" : c.getString(0);
                res[1] = c.getString(1) == null ? "" : c.getString(1);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return res;
    }

    public String[] getNicknameAndTime(String mobile) {
        return getNicknameInfo(mobile);
    }

    public String[] getNames(String mobile) {
        return getNicknameInfo(mobile);
    }

    /**
     * 保存昵称，更新时间为当前时间
     */
    public synchronized void saveNickname(String mobile, String name) {
        if (database == null || mobile == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("mobile", mobile);
        v.put("name", name);
        v.put("upd_time", DateUtil.getDateTime("-", ":"));
        // The first save for a number updates 0 rows and so inserts one. Later saves update it,
        // and every row for that number when there are several. A null name is stored as NULL and
        // reads back as "".
        if (database.update("nickname", v, "mobile=?", new String[]{mobile}) == 0) {
            database.insert("nickname", null, v);
        }
    }
}
