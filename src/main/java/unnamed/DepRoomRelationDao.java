/*
 * Records which group chat belongs to each department of an enterprise, and looks that chat up
 * again, in the deproom_relation table of the database named at construction. Both methods lock on
 * the DAO instance. Both return quietly when no database could be obtained: the lookup gives ""
 * and the save does nothing.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralreno.oncon.data.DepRoomRelationData;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.List;

/**
 * deproom_relation 表：部门对应的群聊。
 */
public class DepRoomRelationDao {
    /**
     * Null when BackgroundTasks had no database for the name, so every method checks it before
     * querying.
     */
    public SQLiteDatabase database;

    public DepRoomRelationDao(String databaseName) {
        database = BackgroundTasks.getInstance().getDatabase(databaseName);
    }

    /**
     * 部门的群聊 id，没有时为 ""
     */
    public synchronized String getRoomId(String deptId, String enterCode) {
        if (database == null) {
            return "";
        }
        Cursor c = null;
        try {
            // Sorting by _id descending means the most recently inserted row wins if duplicates
            // for the same department exist.
            c = database.query("deproom_relation", new String[]{"roomid"}, "depid=? AND enter_code=?",
                    new String[]{deptId, enterCode}, null, null, "_id DESC");
            if (c.moveToFirst()) {
                // A NULL roomid column is mapped to "", so callers see one single "no room" value.
                return c.getString(0) == null ? "" : c.getString(0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return "";
    }

    /**
     * 保存对应关系（同一部门的旧记录被替换）；clearAll 时先清空该企业的全部记录
     */
    public synchronized void saveRelations(List<DepRoomRelationData> relations, String enterCode, boolean clearAll) {
        if (database == null || relations == null) {
            return;
        }
        // Runs before the loop, so with clearAll the enterprise ends up holding exactly the rows
        // in relations.
        if (clearAll) {
            database.delete("deproom_relation", "enter_code=?", new String[]{enterCode});
        }
        for (DepRoomRelationData d : relations) {
            // Deleting the department's old row before inserting keeps at most one row per depid
            // and enterprise. If a department appears twice in relations, its last entry is the
            // one kept.
            database.delete("deproom_relation", "depid=? AND enter_code=?", new String[]{d.depid, enterCode});
            ContentValues v = new ContentValues();
            v.put("depid", d.depid);
            v.put("roomid", d.roomid);
            v.put("thdroomid", d.thdroomid);
            // A missing update time is filled with the current date-time from DateUtil.
            v.put("udp_time", d.udp_time == null ? DateUtil.getDateTime("-", ":") : d.udp_time);
            v.put("enter_code", enterCode);
            database.insert("deproom_relation", null, v);
        }
    }
}
