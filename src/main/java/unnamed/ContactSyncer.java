/*
 * Fetches the organisation's members and departments for one user on a new thread, in the app's
 * current language. It then rewrites that user's member and department tables from the answer
 * inside one database transaction and asks ContactManager to refresh. Only after all of that is
 * the sync flag set to "1". Any exception along the way is logged and leaves the flag untouched.
 */
package unnamed;

import android.content.ContentValues;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通讯录同步 (切换语言后重取, 服务器按语言返回名称): sync_contacts 返回本人所在企业的成员 (list) 和部门
 * (departments), 存入本账号的 member / department 表, 成功后标记已同步.
 */
public class ContactSyncer {
    public String userId;

    public ContactSyncer(String userId) {
        this.userId = userId;
    }

    public void sync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiResult r = new ApiRequest(MyApplication.getInstance()).post("sync_contacts",
                            ApiRequest.params("userid", userId, "language", MyApplication.getInstance().defaultLanguage));
                    // A failed call, or data that is not a JSON object (an array, say), skips both
                    // the save and the flag.
                    if (r.isSuccess() && r.getData() instanceof JSONObject) {
                        save((JSONObject) r.getData());
                        new ContactStore().setSyncFlag("1", userId);
                    }
                } catch (Throwable t) {
                    Log.error(t);
                }
            }
        }).start();
    }

    /** Replaces the stored organisation with the answer's, then drops the cached member rows. */
    private void save(JSONObject data) {
        SQLiteDatabase db = BackgroundTasks.getInstance().getDatabase(userId);
        // Deletes and inserts share one transaction: if anything inside throws, endTransaction
        // runs without setTransactionSuccessful, so the old rows stay.
        db.beginTransaction();
        try {
            db.delete("member", null, null);
            db.delete("department", null, null);
            insert(db, "member", DepartmentDao.MEMBER_COLUMNS, data.optJSONArray("list"));
            insert(db, "department", DepartmentDao.COLUMNS, data.optJSONArray("departments"));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Runs only after endTransaction; an exception inside the try skips it.
        ContactManager.getInstance(MyApplication.getInstance()).refreshContacts();
    }

    private static void insert(SQLiteDatabase db, String table, String[] columns, JSONArray rows) {
        // A missing array gives no rows. Each listed column present in the row is stored as its
        // string form, and keys not in columns are ignored, so row {"x":1} with columns {"x","y"}
        // stores only x = "1".
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            ContentValues values = new ContentValues();
            for (String column : columns) {
                if (row != null && row.has(column)) {
                    values.put(column, row.optString(column));
                }
            }
            db.insert(table, null, values);
        }
    }
}
