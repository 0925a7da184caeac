package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralreno.oncon.data.PersonInfoData;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * per_info 表：头像地址、头像时间戳（timestamp）和上次检查时间（big_head_timestamp）。
 */
public class PersonInfoDao {
    public SQLiteDatabase database;

    public PersonInfoDao(String databaseName) {
        database = BackgroundTasks.getInstance().getDatabase(databaseName);
    }

    public synchronized PersonInfoData getByMobile(String mobile) {
        if (database == null || mobile == null) {
            return null;
        }
        Cursor c = null;
        try {
            c = database.query("per_info", new String[]{"mobile", "timestamp", "big_head_timestamp"},
                    "mobile=?", new String[]{mobile}, null, null, null);
            if (c != null && c.moveToFirst()) {
                PersonInfoData d = new PersonInfoData();
                d.mobile = c.getString(0);
                d.timestamp = c.getString(1);
                d.bigHeadTimestamp = c.getString(2);
                return d;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    public synchronized void updateAvatar(String mobile, String avatarUrl, String timestamp, String bigAvatarUrl, String refreshTime) {
        if (database == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("avatar_url", avatarUrl);
        v.put("timestamp", timestamp);
        v.put("large_avatar_url", bigAvatarUrl);
        v.put("big_head_timestamp", refreshTime);
        database.update("per_info", v, "mobile=?", new String[]{mobile});
    }

    public synchronized void insertAvatar(String mobile, String tags, String avatarUrl, String timestamp, String bigAvatarUrl, String refreshTime) {
        if (database == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("mobile", mobile);
        v.put("tags", tags);
        v.put("avatar_url", avatarUrl);
        v.put("timestamp", timestamp);
        v.put("large_avatar_url", bigAvatarUrl);
        v.put("big_head_timestamp", refreshTime);
        database.insert("per_info", null, v);
    }

    public synchronized void updateRefreshTime(String timestamp, String mobile, String refreshTime) {
        if (database == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("timestamp", timestamp);
        v.put("big_head_timestamp", refreshTime);
        database.update("per_info", v, "mobile=?", new String[]{mobile});
    }

    public synchronized void insertRefreshTime(String mobile, String tags, String timestamp, String refreshTime) {
        if (database == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("mobile", mobile);
        v.put("tags", tags);
        v.put("timestamp", timestamp);
        v.put("big_head_timestamp", refreshTime);
        database.insert("per_info", null, v);
    }
}
