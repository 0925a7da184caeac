/*
 * Keeps collected chat messages in a mycoll table of a SQLCipher database that BackgroundTasks
 * returns by name. The constructor makes sure the table and its msgid column exist. addCollection
 * flattens a SIXmppMessage into one row stamped with the collect time, and getAll reads every row
 * back as MyCollData, newest collect time first. Both public methods are synchronized on the
 * store. When no database was obtained, addCollection does nothing and getAll returns an empty
 * list.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.data.MyCollData;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏：把聊天消息存进当前账号数据库的 mycoll 表
 */
public class CollectionStore {

    /**
     * Null when BackgroundTasks returns none; getAll and addCollection check it before any query.
     */
    public SQLiteDatabase database;

    public CollectionStore(String databaseName) {
        database = BackgroundTasks.getInstance().getDatabase(databaseName);
        if (database != null) {
            try {
                // A failure here is only printed, and the constructor still goes on to the column
                // step.
                database.execSQL("CREATE TABLE IF NOT EXISTS mycoll (_id INTEGER primary key autoincrement, onconid TEXT, groupname TEXT, msg_from TEXT, msg_type TEXT, who TEXT, receivetime TEXT, msg_texttitle TEXT, msg_textdetail TEXT, msg_imagethumbnail TEXT, msg_image_path TEXT, msg_image_file TEXT, msg_locinfo TEXT, msg_loc_long TEXT, msg_loc_lan TEXT, msg_voicedetail_path TEXT, msg_voicedetail_file TEXT, msg_voicetime TEXT, msg_colltime TEXT)");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // SQLite has no ADD COLUMN IF NOT EXISTS, so the error raised when msgid already
            // exists is swallowed and construction continues.
            try {
                // The message id column was added later; it already exists on upgraded tables.
                database.execSQL("ALTER TABLE mycoll ADD COLUMN msgid TEXT");
            } catch (Throwable ignored) {
            }
        }
    }

    public synchronized List<MyCollData> getAll() {
        List<MyCollData> list = new ArrayList<MyCollData>();
        if (database == null) {
            return list;
        }
        Cursor cursor = null;
        try {
            // msg_colltime is a TEXT column, so rows are ordered by string comparison; millisecond
            // stamps with the same digit count sort the same way as numbers.
            cursor = database.rawQuery("SELECT * FROM mycoll ORDER BY msg_colltime DESC", null);
            while (cursor.moveToNext()) {
                MyCollData data = new MyCollData();
                // Every field goes through get, so a missing column or an SQL NULL becomes "" and
                // never null.
                data.id = get(cursor, "msgid");
                data.onconid = get(cursor, "onconid");
                data.groupname = get(cursor, "groupname");
                data.from = get(cursor, "msg_from");
                data.type = get(cursor, "msg_type");
                data.receiveTime = get(cursor, "receivetime");
                data.textDetail = get(cursor, "msg_textdetail");
                data.imagePath = get(cursor, "msg_image_path");
                data.imageFile = get(cursor, "msg_image_file");
                data.locInfo = get(cursor, "msg_locinfo");
                data.locLong = get(cursor, "msg_loc_long");
                data.locLat = get(cursor, "msg_loc_lan");
                data.voicePath = get(cursor, "msg_voicedetail_path");
                data.voiceFile = get(cursor, "msg_voicedetail_file");
                data.voiceTime = get(cursor, "msg_voicetime");
                data.collTime = get(cursor, "msg_colltime");
                list.add(data);
            }
        } catch (Throwable e) {
            // An error ends the loop, but rows read before it are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Saves the message as a collection of the chat; the group name is kept for group chats.
     */
    public synchronized void addCollection(String chatId, boolean isGroup, SIXmppMessage message) {
        // A null message or a null database is ignored and nothing is reported to the caller.
        if (database == null || message == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("msgid", message.id);
        values.put("onconid", chatId);
        // For group chats the group's display name is looked up at save time, and a missing group
        // stores "". One-to-one chats leave groupname unset, so it is NULL in the row.
        if (isGroup) {
            GroupEntity group = ImData.getInstance().getGroupInfo(chatId);
            values.put("groupname", group == null ? "" : group.getDisplayName());
        }
        values.put("msg_from", message.from);
        // The content type is stored as its enum ordinal, so reordering the ContentType constants
        // would change how stored rows read back.
        values.put("msg_type", String.valueOf(message.contentType.ordinal()));
        // who is "0" for messages this device sent and "1" for every other source type.
        values.put("who", message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE ? "0" : "1");
        values.put("receivetime", String.valueOf(message.time));
        values.put("msg_textdetail", message.textContent);
        values.put("msg_image_path", message.imagePath);
        values.put("msg_image_file", message.imageFileId);
        values.put("msg_imagethumbnail", message.thumbnailPath);
        if (message.contentType == SIXmppMessage.ContentType.TYPE_LOC) {
            // For location messages the text is split by MessageLayoutUtil; indexes 0, 1 and 2 go
            // to the info, long and lan columns, and all three stay unset when it returns null.
            String[] locs = MessageLayoutUtil.parseLocation(message.textContent);
            if (locs != null) {
                values.put("msg_locinfo", locs[0]);
                values.put("msg_loc_long", locs[1]);
                values.put("msg_loc_lan", locs[2]);
            }
        }
        values.put("msg_voicedetail_path", message.audioPath);
        values.put("msg_voicedetail_file", message.audioFileId);
        values.put("msg_voicetime", String.valueOf(message.audioTimeLen));
        // The collect time is the moment of saving, in milliseconds, and it is the column getAll
        // sorts by.
        values.put("msg_colltime", String.valueOf(System.currentTimeMillis()));
        database.insert("mycoll", null, values);
    }

    /**
     * Looks a column up by name. An index of -1 (for example msgid on a table that lacks it) and a
     * NULL value both map to "".
     */
    private static String get(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        if (index < 0) {
            return "";
        }
        String value = cursor.getString(index);
        return value == null ? "" : value;
    }
}
