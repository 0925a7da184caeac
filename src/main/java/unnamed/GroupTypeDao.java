/*
 * Keeps group types and per-group join permissions in two tables of the session's SQLCipher
 * database. When no database is available, every method does nothing and the readers return an
 * empty list or 0. Group types are replaced as a whole by calling deleteAll() and then
 * insertAll(). The table has no unique key, so inserting without deleting first duplicates rows.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地的群类型表（group_type）和群入群权限表（group_inright）
 */
public class GroupTypeDao {

    public SQLiteDatabase database;

    public GroupTypeDao(String databaseName) {
        database = BackgroundTasks.getInstance().getDatabase(databaseName);
        if (database != null) {
            try {
                // IF NOT EXISTS lets every new DAO run this safely again; the type's desc is
                // stored in the column descr.
                database.execSQL("CREATE TABLE IF NOT EXISTS group_type (_id INTEGER primary key autoincrement, id TEXT, typeid TEXT, name TEXT, entertype TEXT, descr TEXT)");
                // groupid is UNIQUE, so each group has at most one permission row and saveInRight
                // can overwrite it.
                database.execSQL("CREATE TABLE IF NOT EXISTS group_inright (_id INTEGER primary key autoincrement, groupid TEXT UNIQUE, inright INTEGER)");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * synchronized locks only this DAO object, and GroupService creates a new one for each call.
     */
    public synchronized List<GroupType> getGroupTypes() {
        List<GroupType> types = new ArrayList<GroupType>();
        if (database == null) {
            return types;
        }
        Cursor cursor = null;
        try {
            // Ordering by _id returns rows in the order they were inserted; null columns become
            // empty strings.
            cursor = database.rawQuery("SELECT id, typeid, name, entertype, descr FROM group_type ORDER BY _id", null);
            while (cursor.moveToNext()) {
                GroupType type = new GroupType();
                type.id = nonNull(cursor.getString(0));
                type.typeId = nonNull(cursor.getString(1));
                type.name = nonNull(cursor.getString(2));
                type.enterType = nonNull(cursor.getString(3));
                type.desc = nonNull(cursor.getString(4));
                types.add(type);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return types;
    }

    public synchronized void deleteAll() {
        if (database != null) {
            database.delete("group_type", null, null);
        }
    }

    public synchronized void insertAll(List<GroupType> types) {
        if (database == null || types == null) {
            return;
        }
        // Each row is inserted by its own call, with no transaction around the loop.
        for (GroupType type : types) {
            ContentValues values = new ContentValues();
            values.put("id", type.id);
            values.put("typeid", type.typeId);
            values.put("name", type.name);
            values.put("entertype", type.enterType);
            values.put("descr", type.desc);
            database.insert("group_type", null, values);
        }
    }

    /**
     * 本地保存的入群权限，没有记录时为 0
     */
    public synchronized int getInRight(String groupId) {
        if (database == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            // A null group id is looked up as an empty string.
            cursor = database.rawQuery("SELECT inright FROM group_inright WHERE groupid=?", new String[]{nonNull(groupId)});
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    public synchronized void saveInRight(String groupId, int inRight) {
        if (database == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("groupid", groupId);
        values.put("inright", inRight);
        // replace() removes the row that clashes on groupid and inserts a new one, so the latest
        // value wins.
        database.replace("group_inright", null, values);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
