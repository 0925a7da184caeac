/*
 * Opens group chats and keeps public-account records in the public_account table of the current
 * user's database. addAccount inserts a record or updates it by id. refreshAccount makes a
 * record's name agree with the stored row, and removeAccount deletes the row. All three are
 * synchronized on the helper and return quietly when the database, the data or its id is missing.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralreno.oncon.data.PublicAccountData;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 群组与公众号信息：点击群头像时打开群聊；公众号订阅记录存于 public_account 表。
 */
public class GroupInfoHelper {
    public Context context;

    public GroupInfoHelper(Context context) {
        this.context = context;
    }

    /**
     * 打开群组会话
     */
    public void showGroupInfo(String groupId) {
        ChatLauncher.launch(context, groupId);
    }

    private SQLiteDatabase db() {
        // The database is looked up on every call from the session, so it follows the signed-in
        // user.
        return BackgroundTasks.getInstance().getDatabase(UserSession.getInstance().getDatabase());
    }

    /**
     * 保存公众号（已存在则更新名称）
     */
    public synchronized void addAccount(PublicAccountData data, int hasOrder) {
        SQLiteDatabase db = db();
        if (db == null || data == null || data.id == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("id", data.id);
        v.put("name", data.name);
        // hasorder is stored as text; for example 1 becomes "1".
        v.put("hasorder", String.valueOf(hasOrder));
        v.put("upd_time", DateUtil.getDateTime("-", ":"));
        // Tries an update first and inserts only when no row with this id matched, so each id
        // keeps at most one row written here.
        if (db.update("public_account", v, "id=?", new String[]{data.id}) == 0) {
            db.insert("public_account", null, v);
        }
    }

    /**
     * 读回本地保存的名称；本地没有记录且 addIfMissing 时补存
     */
    public synchronized void refreshAccount(PublicAccountData data, boolean addIfMissing, boolean notify) {
        SQLiteDatabase db = db();
        if (db == null || data == null || data.id == null) {
            return;
        }
        Cursor c = db.query("public_account", new String[]{"name"}, "id=?", new String[]{data.id}, null, null, null);
        try {
            if (c.moveToFirst()) {
                // An empty name in memory is filled from the stored row. A non-empty one
                // overwrites the stored name and refreshes upd_time, and hasorder is left as it
                // was.
                if (data.name == null || data.name.length() == 0) {
                    data.name = c.getString(0);
                } else {
                    ContentValues v = new ContentValues();
                    v.put("name", data.name);
                    v.put("upd_time", DateUtil.getDateTime("-", ":"));
                    db.update("public_account", v, "id=?", new String[]{data.id});
                }
            } else if (addIfMissing) {
                // A new row is saved with hasorder 0; the call already holds this helper's lock,
                // and since that lock is reentrant it does not block.
                addAccount(data, 0);
            }
        } finally {
            // The cursor is closed even if the update or insert throws.
            c.close();
        }
    }

    public synchronized void removeAccount(PublicAccountData data) {
        SQLiteDatabase db = db();
        if (db == null || data == null || data.id == null) {
            return;
        }
        db.delete("public_account", "id=?", new String[]{data.id});
    }
}
