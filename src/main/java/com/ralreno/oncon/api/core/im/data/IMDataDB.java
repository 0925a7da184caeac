/*
 * Keeps one SQLite database per signed-in user for chat messages, conversation threads, groups,
 * per-peer pin settings and no-disturb settings, behind a lazily created shared instance. init
 * opens the database named after the user and close releases it; until init succeeds the data
 * calls return empty lists, null, zero or false or do nothing, while the private db() throws.
 * Messages are keyed by thread id plus message id, and storing a message keeps its thread row
 * current. Enum fields go into integer columns as ordinals and are read back by indexing values(),
 * and the data methods synchronize on the instance so the private helpers run under the same lock.
 */
package com.ralreno.oncon.api.core.im.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ralreno.oncon.api.ChatNodisturb;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppP2PInfo;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Per-user IM store (SQLite): messages, threads, groups, peer attributes and no-disturb
 * settings. init(context, user) opens the user's database; the other calls work on it.
 */
public class IMDataDB {

    /**
     * Schema version handed to Helper; the tables are created by onCreate when a user's file is
     * first opened.
     */
    private static final int VERSION = 1;
    private static IMDataDB instance;

    /**
     * Application context kept from init and used to open each user's database file.
     */
    private Context mContext;
    /**
     * User whose database is open; init compares against it to skip reopening, and close clears
     * it.
     */
    private String mUser;
    /**
     * Non-null exactly while a database is open: hasInit tests it and db() throws without it.
     */
    private Helper mHelper;

    public static synchronized IMDataDB getInstance() {
        if (instance == null) {
            instance = new IMDataDB();
        }
        return instance;
    }

    /** Opens the database of user; a second call for the same user keeps the open one. */
    public synchronized void init(Context context, String user) {
        // A null context or empty user is ignored, leaving any open database in place.
        if (context == null || TextUtils.isEmpty(user)) {
            return;
        }
        // Same user with a database already open: the existing helper and its connection are kept.
        if (mHelper != null && user.equals(mUser)) {
            return;
        }
        // Switching user closes the previous user's helper before the next one is created.
        if (mHelper != null) {
            mHelper.close();
        }
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mUser = user;
        // The file name is derived from the user string through MD5.md5 and MD5.bytes2hex;
        // SQLiteOpenHelper opens the file lazily, so nothing is read or created until the first
        // db() call.
        mHelper = new Helper(mContext, "oncon_im_" + MD5.bytes2hex(MD5.md5(user.getBytes())) + ".db");
    }

    public synchronized boolean hasInit() {
        return mHelper != null;
    }

    public String getUser() {
        return mUser;
    }

    public synchronized void close() {
        if (mHelper != null) {
            mHelper.close();
            // Dropping the helper makes hasInit false, so later data calls fall back to their
            // empty results until init runs again.
            mHelper = null;
            mUser = null;
        }
    }

    /**
     * Reached only after a hasInit check or from a method that made one; getWritableDatabase
     * returns the helper's cached connection and runs onCreate on the first open of a new file.
     */
    private SQLiteDatabase db() {
        if (mHelper == null) {
            throw new IllegalStateException("IMDataDB not initialised");
        }
        return mHelper.getWritableDatabase();
    }

    /**
     * Opens one user's file and creates the five tables when the file is new.
     */
    static class Helper extends SQLiteOpenHelper {
        Helper(Context context, String name) {
            super(context, name, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Messages are unique per (thread_id, msg_id): the same message id may exist in two
            // threads, and a REPLACE insert overwrites only the row in its own thread.
            db.execSQL("CREATE TABLE im_message (thread_id TEXT, msg_id TEXT, from_id TEXT, to_id TEXT, nickname TEXT,"
                    + " time INTEGER, content_type INTEGER, source_type INTEGER, status INTEGER, urge_status INTEGER,"
                    + " chat_type INTEGER, body TEXT, new_msg_flag TEXT, clicked TEXT, image_path TEXT, thumbnail_path TEXT,"
                    + " audio_path TEXT, video_path TEXT, file_path TEXT, read_ids TEXT, noread_count TEXT,"
                    + " PRIMARY KEY (thread_id, msg_id))");
            // One row per conversation; at_status holds the mention state written by
            // updateAtStatus and reset to 0 by updateThreadRead.
            db.execSQL("CREATE TABLE im_thread (thread_id TEXT PRIMARY KEY, nickname TEXT, type INTEGER, at_status INTEGER DEFAULT 0)");
            // members and owners hold comma-joined lists written by join and read back by split.
            db.execSQL("CREATE TABLE im_group (groupid TEXT PRIMARY KEY, name TEXT, members TEXT, owners TEXT, save TEXT,"
                    + " top TEXT, thdappid TEXT, thdroomid TEXT, roomtype TEXT, enter_code TEXT, biztype TEXT, bizcode TEXT,"
                    + " dep_id TEXT, wspace_url TEXT, mspace_url TEXT)");
            db.execSQL("CREATE TABLE im_p2p (onconid TEXT PRIMARY KEY, top TEXT)");
            // map_key comes from ChatNodisturb.getKey4Map, so saving a setting replaces the
            // earlier row with the same key.
            db.execSQL("CREATE TABLE im_nodisturb (map_key TEXT PRIMARY KEY, dst TEXT, dst_type INTEGER, nodisturb TEXT,"
                    + " start_time TEXT, end_time TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    // ---------------------------------------------------------------- messages

    private static ContentValues toValues(String threadId, SIXmppMessage m) {
        // Maps every stored message field to its column; enums go in as ordinal(), so reordering
        // an enum's constants would change how existing rows read back.
        ContentValues v = new ContentValues();
        v.put("thread_id", threadId);
        v.put("msg_id", m.id);
        v.put("from_id", m.from);
        v.put("to_id", m.to);
        v.put("nickname", m.nickname);
        v.put("time", m.time);
        v.put("content_type", m.contentType.ordinal());
        v.put("source_type", m.sourceType.ordinal());
        v.put("status", m.status.ordinal());
        v.put("urge_status", m.urgestatus.ordinal());
        v.put("chat_type", m.chatType.ordinal());
        v.put("body", m.textContent);
        v.put("new_msg_flag", m.newMsgFlag);
        v.put("clicked", m.clicked);
        v.put("image_path", m.imagePath);
        v.put("thumbnail_path", m.thumbnailPath);
        v.put("audio_path", m.audioPath);
        v.put("video_path", m.videoPath);
        v.put("file_path", m.filePath);
        v.put("read_ids", m.read_ids);
        v.put("noread_count", m.noread_count);
        return v;
    }

    private static SIXmppMessage fromCursor(Cursor c) {
        SIXmppMessage m = new SIXmppMessage();
        // The body is parsed first so that the column values set below take precedence over any of
        // the same fields parseMsgBody fills.
        OnconIMMessage.parseMsgBody(m, c.getString(c.getColumnIndexOrThrow("body")));
        m.id = c.getString(c.getColumnIndexOrThrow("msg_id"));
        m.from = c.getString(c.getColumnIndexOrThrow("from_id"));
        m.to = c.getString(c.getColumnIndexOrThrow("to_id"));
        m.nickname = c.getString(c.getColumnIndexOrThrow("nickname"));
        m.time = c.getLong(c.getColumnIndexOrThrow("time"));
        // time4show starts as the stored time, and oldStatus equals status so a freshly loaded
        // message shows no pending status change.
        m.time4show = m.time;
        // Ordinals are turned back into constants by indexing values(); a stored number outside
        // the enum's range throws ArrayIndexOutOfBoundsException.
        m.contentType = SIXmppMessage.ContentType.values()[c.getInt(c.getColumnIndexOrThrow("content_type"))];
        m.sourceType = SIXmppMessage.SourceType.values()[c.getInt(c.getColumnIndexOrThrow("source_type"))];
        m.status = SIXmppMessage.SendStatus.values()[c.getInt(c.getColumnIndexOrThrow("status"))];
        m.oldStatus = m.status;
        m.urgestatus = SIXmppMessage.UrgeStatus.values()[c.getInt(c.getColumnIndexOrThrow("urge_status"))];
        m.chatType = SIXmppThreadInfo.Type.values()[c.getInt(c.getColumnIndexOrThrow("chat_type"))];
        m.newMsgFlag = c.getString(c.getColumnIndexOrThrow("new_msg_flag"));
        m.clicked = c.getString(c.getColumnIndexOrThrow("clicked"));
        m.imagePath = c.getString(c.getColumnIndexOrThrow("image_path"));
        m.thumbnailPath = c.getString(c.getColumnIndexOrThrow("thumbnail_path"));
        m.audioPath = c.getString(c.getColumnIndexOrThrow("audio_path"));
        m.videoPath = c.getString(c.getColumnIndexOrThrow("video_path"));
        m.filePath = c.getString(c.getColumnIndexOrThrow("file_path"));
        m.read_ids = c.getString(c.getColumnIndexOrThrow("read_ids"));
        m.noread_count = c.getString(c.getColumnIndexOrThrow("noread_count"));
        return m;
    }

    /**
     * Shared reader for message queries: where and args go to SQLite as given, orderBy and limit
     * are raw SQL fragments, and each row becomes a new message through fromCursor.
     */
    private ArrayList<SIXmppMessage> queryMessages(String where, String[] args, String orderBy, String limit) {
        if (!hasInit()) {
            return new ArrayList<SIXmppMessage>();
        }
        ArrayList<SIXmppMessage> list = new ArrayList<SIXmppMessage>();
        Cursor c = db().query("im_message", null, where, args, null, null, orderBy, limit);
        try {
            while (c.moveToNext()) {
                list.add(fromCursor(c));
            }
        } finally {
            // The cursor is closed even when fromCursor throws.
            c.close();
        }
        return list;
    }

    /** Stores a message in a thread (creating the thread row); a stored id is replaced. */
    public synchronized void insertMessage(String threadId, String nickname, SIXmppMessage msg, SIXmppThreadInfo.Type type) {
        if (!hasInit()) {
            return;
        }
        if (TextUtils.isEmpty(threadId) || msg == null) {
            return;
        }
        // A message without id gets a random UUID, written back into msg so the caller sees the id
        // that was stored.
        if (msg.id == null) {
            msg.id = java.util.UUID.randomUUID().toString();
        }
        SQLiteDatabase db = db();
        // CONFLICT_REPLACE: a message already stored under the same thread and id is deleted and
        // this row is inserted in its place.
        db.insertWithOnConflict("im_message", null, toValues(threadId, msg), SQLiteDatabase.CONFLICT_REPLACE);
        ContentValues t = new ContentValues();
        t.put("thread_id", threadId);
        t.put("nickname", nickname);
        // A null type is stored as P2P.
        t.put("type", (type == null ? SIXmppThreadInfo.Type.P2P : type).ordinal());
        // Update first and insert only when no thread row matched; each call overwrites the
        // thread's nickname and type, while at_status keeps its value or starts at the default 0.
        if (db.update("im_thread", t, "thread_id=?", new String[]{threadId}) == 0) {
            db.insert("im_thread", null, t);
        }
    }

    public synchronized SIXmppMessage queryMessageOfThreadById(String threadId, String msgId) {
        if (threadId == null || msgId == null || !hasInit()) {
            return null;
        }
        // Limit "1" because (thread_id, msg_id) is the primary key.
        ArrayList<SIXmppMessage> l = queryMessages("thread_id=? AND msg_id=?", new String[]{threadId, msgId}, null, "1");
        return l.isEmpty() ? null : l.get(0);
    }

    /** The thread holding a message id, or null. */
    public synchronized String queryThreadOfMessage(String msgId) {
        if (msgId == null || !hasInit()) {
            return null;
        }
        // Message ids are unique only within a thread, so when one id is stored in several threads
        // an unspecified one of them is returned.
        Cursor c = db().query("im_message", new String[]{"thread_id"}, "msg_id=?", new String[]{msgId}, null, null, null, "1");
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Rewrites a stored message with the given one (same thread and id). */
    public synchronized void updateMessage(String threadId, SIXmppMessage msg) {
        // Every column, thread_id and msg_id included, is overwritten from msg; nothing changes
        // when no row has that thread and msg.id.
        updateMessage(threadId, msg.id, toValues(threadId, msg));
    }

    /** The latest limit messages of a thread, oldest first. */
    public synchronized ArrayList<SIXmppMessage> queryAllMessageOfThread(String threadId, int limit) {
        // Taking the newest rows and reversing gives oldest first: with times 1 to 10 and limit 3
        // the query returns 10, 9, 8 and the caller gets 8, 9, 10.
        ArrayList<SIXmppMessage> l = queryMessages("thread_id=?", new String[]{threadId}, "time DESC", String.valueOf(limit));
        java.util.Collections.reverse(l);
        return l;
    }

    public synchronized ArrayList<SIXmppMessage> queryMsgByLimit(String threadId, int offset, int limit, String orderBy) {
        // Any value other than "ASC" in any letter case, null included, sorts newest first.
        String order = "ASC".equalsIgnoreCase(orderBy) ? "time ASC" : "time DESC";
        // SQLite reads "offset,count" after LIMIT: offset 20 and limit 10 give "20,10", which
        // skips 20 rows and returns the next 10.
        return queryMessages("thread_id=?", new String[]{threadId}, order, offset + "," + limit);
    }

    public synchronized SIXmppMessage queryLatestMessage(String threadId) {
        // Newest message of the thread by time, or null when the thread has none.
        ArrayList<SIXmppMessage> l = queryMessages("thread_id=?", new String[]{threadId}, "time DESC", "1");
        return l.isEmpty() ? null : l.get(0);
    }

    public synchronized int queryMsgCount(String threadId) {
        if (!hasInit()) {
            return 0;
        }
        // Counts every message row of the thread whatever its flags or status.
        Cursor c = db().rawQuery("SELECT COUNT(*) FROM im_message WHERE thread_id=?", new String[]{threadId});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public synchronized ArrayList<SIXmppMessage> queryMessagesOfType(String threadId, SIXmppMessage.ContentType... types) {
        // Builds one placeholder per type: for two types the clause becomes IN (?,?) with args
        // threadId and the two ordinals.
        StringBuilder in = new StringBuilder();
        String[] args = new String[types.length + 1];
        args[0] = threadId;
        for (int i = 0; i < types.length; i++) {
            in.append(i == 0 ? "?" : ",?");
            args[i + 1] = String.valueOf(types[i].ordinal());
        }
        return queryMessages("thread_id=? AND content_type IN (" + in + ")", args, "time ASC", null);
    }

    /** Group messages since time that mention onconid (received) or that onconid sent with a mention. */
    public synchronized List<SIXmppMessage> queryAtMsgOfThread(String threadId, String onconid, long time, SIXmppMessage.SourceType atType) {
        // The pattern %@%onconid% matches a body holding an @ followed anywhere later by onconid,
        // e.g. "hi @123 ok" for onconid 123; atType picks received or sent messages, and time is
        // an inclusive lower bound.
        return queryMessages("thread_id=? AND time>=? AND source_type=? AND body LIKE ?",
                new String[]{threadId, String.valueOf(time), String.valueOf(atType.ordinal()), "%@%" + onconid + "%"},
                "time ASC", null);
    }

    /**
     * Writes only the given columns of one message and reports whether a row matched;
     * updateMessageStatusUnReaded uses that result to decide whether to insert instead.
     */
    private boolean updateMessage(String threadId, String msgId, ContentValues v) {
        if (!hasInit()) {
            return false;
        }
        return db().update("im_message", v, "thread_id=? AND msg_id=?", new String[]{threadId, msgId}) > 0;
    }

    public synchronized void updateMessageContent(String threadId, String msgId, String body) {
        ContentValues v = new ContentValues();
        v.put("body", body);
        SIXmppMessage m = new SIXmppMessage();
        // The content type is re-derived by parsing the new body, so the content_type column
        // matches what was written.
        OnconIMMessage.parseMsgBody(m, body);
        v.put("content_type", m.contentType.ordinal());
        updateMessage(threadId, msgId, v);
    }

    public synchronized void updateMessageReadids(String threadId, String msgId, String readIds) {
        ContentValues v = new ContentValues();
        v.put("read_ids", readIds);
        updateMessage(threadId, msgId, v);
    }

    public synchronized void updateMessageNoreadCount(String threadId, String msgId, String count) {
        ContentValues v = new ContentValues();
        v.put("noread_count", count);
        updateMessage(threadId, msgId, v);
    }

    public synchronized void updateMessageSendTime(String threadId, String msgId, long time) {
        ContentValues v = new ContentValues();
        v.put("time", time);
        updateMessage(threadId, msgId, v);
    }

    /**
     * Private and unsynchronized; it runs under the lock held by the public caller.
     */
    private void updateStatus(String threadId, String msgId, SIXmppMessage.SendStatus status) {
        ContentValues v = new ContentValues();
        v.put("status", status.ordinal());
        updateMessage(threadId, msgId, v);
    }

    public synchronized void updateMessageStatusSent(String threadId, String msgId) {
        updateStatus(threadId, msgId, SIXmppMessage.SendStatus.STATUS_SENT);
    }

    /** Marks arrived unless the message is already read. */
    public synchronized void updateMessageStatusArrived(String threadId, String msgId) {
        // The current row is read first so that a message already marked read stays read when an
        // arrival notice is applied afterwards.
        SIXmppMessage m = queryMessageOfThreadById(threadId, msgId);
        if (m != null && m.status != SIXmppMessage.SendStatus.STATUS_READED) {
            updateStatus(threadId, msgId, SIXmppMessage.SendStatus.STATUS_ARRIVED);
        }
    }

    public synchronized void updateMessageStatusError(String threadId, String msgId) {
        updateStatus(threadId, msgId, SIXmppMessage.SendStatus.STATUS_ERROR);
    }

    public synchronized void updateMessageStatusReaded(String threadId, String msgId) {
        updateStatus(threadId, msgId, SIXmppMessage.SendStatus.STATUS_READED);
    }

    /** Flags the message as new again (thread marked unread) and records the thread type. */
    public synchronized void updateMessageStatusUnReaded(String threadId, SIXmppMessage msg, SIXmppThreadInfo.Type type) {
        if (!hasInit()) {
            return;
        }
        if (msg == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("new_msg_flag", SIXmppMessage.NewMsgFlag_Y);
        // No stored row: the message is inserted with the new flag set, using threadId as the
        // thread nickname.
        if (!updateMessage(threadId, msg.id, v)) {
            msg.newMsgFlag = SIXmppMessage.NewMsgFlag_Y;
            insertMessage(threadId, threadId, msg, type);
            return;
        }
        // The row existed, so only the thread type is refreshed; the thread's nickname and
        // at_status keep their values.
        ContentValues t = new ContentValues();
        t.put("type", type.ordinal());
        db().update("im_thread", t, "thread_id=?", new String[]{threadId});
    }

    public synchronized void updateMessageNewFlag(String threadId, String msgId, String flag) {
        ContentValues v = new ContentValues();
        v.put("new_msg_flag", flag);
        updateMessage(threadId, msgId, v);
    }

    /** Clears the new flag of every message of a thread. */
    public synchronized void updateThreadRead(String threadId) {
        if (!hasInit()) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("new_msg_flag", SIXmppMessage.NewMsgFlag_N);
        db().update("im_message", v, "thread_id=?", new String[]{threadId});
        ContentValues t = new ContentValues();
        // Reading a thread also resets its mention state to 0.
        t.put("at_status", 0);
        db().update("im_thread", t, "thread_id=?", new String[]{threadId});
    }

    public synchronized void updateMessageUrgeStatus(String threadId, String msgId, SIXmppMessage.UrgeStatus status) {
        ContentValues v = new ContentValues();
        v.put("urge_status", status.ordinal());
        updateMessage(threadId, msgId, v);
    }

    public synchronized void updateMessageThumbnailPath(String threadId, String msgId, String path) {
        ContentValues v = new ContentValues();
        v.put("thumbnail_path", path);
        updateMessage(threadId, msgId, v);
    }

    public synchronized void updateMessagePath(String threadId, SIXmppMessage m) {
        ContentValues v = new ContentValues();
        v.put("image_path", m.imagePath);
        v.put("thumbnail_path", m.thumbnailPath);
        v.put("audio_path", m.audioPath);
        v.put("video_path", m.videoPath);
        v.put("file_path", m.filePath);
        updateMessage(threadId, m.id, v);
    }

    /** Time values come as milliseconds or as "yyyy-MM-dd HH:mm:ss". */
    static long parseTime(String time) {
        // Null and unparsable input both give 0, which as a cut-off matches only rows with time at
        // most 0.
        if (time == null) {
            return 0;
        }
        try {
            // A plain number is taken as epoch milliseconds, surrounding spaces trimmed.
            return Long.parseLong(time.trim());
        } catch (NumberFormatException e) {
            try {
                // Otherwise the text is parsed with the pattern in the device's default time zone,
                // which SimpleDateFormat uses unless told otherwise.
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time.trim()).getTime();
            } catch (Exception e2) {
                return 0;
            }
        }
    }

    private ArrayList<SIXmppMessage> updateStatusUpTo(String threadId, String time, SIXmppMessage.SourceType source,
                                                      SIXmppMessage.SendStatus from1, SIXmppMessage.SendStatus from2,
                                                      SIXmppMessage.SendStatus from3, SIXmppMessage.SendStatus to) {
        // Selects rows of one direction whose time is at or before the cut-off and whose status is
        // one of the three given; the from values may repeat.
        ArrayList<SIXmppMessage> l = queryMessages("thread_id=? AND time<=? AND source_type=? AND status IN (?,?,?)",
                new String[]{threadId, String.valueOf(parseTime(time)), String.valueOf(source.ordinal()),
                        String.valueOf(from1.ordinal()), String.valueOf(from2.ordinal()), String.valueOf(from3.ordinal())},
                "time ASC", null);
        // Each row is updated separately; the returned objects carry the new status with the
        // previous one in oldStatus, so callers can tell what changed.
        for (SIXmppMessage m : l) {
            m.oldStatus = m.status;
            m.status = to;
            updateStatus(threadId, m.id, to);
        }
        return l;
    }

    /** Sent messages of a thread up to time become read; returns the changed ones. */
    public synchronized List<SIXmppMessage> updateSendMsgReaded(String threadId, String time) {
        // Sent messages whose status is SENT, ARRIVED or NULL become READED; a message in ERROR
        // keeps its status.
        return updateStatusUpTo(threadId, time, SIXmppMessage.SourceType.SEND_MESSAGE,
                SIXmppMessage.SendStatus.STATUS_SENT, SIXmppMessage.SendStatus.STATUS_ARRIVED,
                SIXmppMessage.SendStatus.STATUS_NULL, SIXmppMessage.SendStatus.STATUS_READED);
    }

    /** Sent (not yet arrived) messages of a thread up to time become arrived. */
    public synchronized List<SIXmppMessage> updateSendMsgArrived(String threadId, String time) {
        // Sent messages still SENT or NULL become ARRIVED; READED and ERROR rows are left as they
        // are.
        return updateStatusUpTo(threadId, time, SIXmppMessage.SourceType.SEND_MESSAGE,
                SIXmppMessage.SendStatus.STATUS_SENT, SIXmppMessage.SendStatus.STATUS_NULL,
                SIXmppMessage.SendStatus.STATUS_SENT, SIXmppMessage.SendStatus.STATUS_ARRIVED);
    }

    /** Received messages of a thread up to time were viewed elsewhere: their new flag is cleared. */
    public synchronized ArrayList<SIXmppMessage> updateRecvMsgView(String threadId, String time) {
        // Only received messages still flagged new, at or before the cut-off, are picked.
        ArrayList<SIXmppMessage> l = queryMessages("thread_id=? AND time<=? AND source_type=? AND new_msg_flag=?",
                new String[]{threadId, String.valueOf(parseTime(time)),
                        String.valueOf(SIXmppMessage.SourceType.RECEIVE_MESSAGE.ordinal()), SIXmppMessage.NewMsgFlag_Y},
                "time ASC", null);
        for (SIXmppMessage m : l) {
            m.newMsgFlag = SIXmppMessage.NewMsgFlag_N;
            // Goes through the synchronized setter, re-entering the lock this method already
            // holds; the returned objects already carry flag N.
            updateMessageNewFlag(threadId, m.id, SIXmppMessage.NewMsgFlag_N);
        }
        return l;
    }

    public synchronized void deleteMessageById(String threadId, String msgId) {
        if (!hasInit()) {
            return;
        }
        db().delete("im_message", "thread_id=? AND msg_id=?", new String[]{threadId, msgId});
    }

    public synchronized void deleteAllMessageByThread(String threadId) {
        if (!hasInit()) {
            return;
        }
        db().delete("im_message", "thread_id=?", new String[]{threadId});
        // Removing the thread row as well takes the thread out of queryAllThreads.
        db().delete("im_thread", "thread_id=?", new String[]{threadId});
    }

    public synchronized void deleteAllMessage() {
        if (!hasInit()) {
            return;
        }
        // Clears every message and every thread; groups, peer settings and no-disturb rows stay.
        db().delete("im_message", null, null);
        db().delete("im_thread", null, null);
    }

    public synchronized void deleteAllThreads() {
        if (!hasInit()) {
            return;
        }
        // Only thread rows go; messages stay, and the next insertMessage for a thread recreates
        // its row.
        db().delete("im_thread", null, null);
    }

    /** Deletes messages older than time; returns the threads left without messages (also removed). */
    public synchronized ArrayList<String> deleteMessagesBefore(String time) {
        if (!hasInit()) {
            return new ArrayList<String>();
        }
        // Strictly older: a message whose time equals the cut-off is kept.
        db().delete("im_message", "time<?", new String[]{String.valueOf(parseTime(time))});
        ArrayList<String> emptied = new ArrayList<String>();
        // After the delete, every thread row with no message left is collected, including threads
        // that already had none before.
        Cursor c = db().rawQuery("SELECT thread_id FROM im_thread WHERE thread_id NOT IN (SELECT DISTINCT thread_id FROM im_message)", null);
        try {
            while (c.moveToNext()) {
                emptied.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        // Each collected thread row is then removed, and the same ids are returned.
        for (String t : emptied) {
            db().delete("im_thread", "thread_id=?", new String[]{t});
        }
        return emptied;
    }

    // ---------------------------------------------------------------- threads

    public synchronized ArrayList<SIXmppThreadInfo> queryAllThreads() {
        ArrayList<SIXmppThreadInfo> list = new ArrayList<SIXmppThreadInfo>();
        if (!hasInit()) {
            return list;
        }
        // A correlated subquery counts, per thread, messages flagged new whose source is not
        // SEND_MESSAGE; the five result columns are read by position below.
        Cursor c = db().rawQuery("SELECT t.thread_id, t.nickname, t.type, t.at_status,"
                + " (SELECT COUNT(*) FROM im_message m WHERE m.thread_id=t.thread_id AND m.new_msg_flag=? AND m.source_type<>?)"
                + " FROM im_thread t", new String[]{SIXmppMessage.NewMsgFlag_Y, String.valueOf(SIXmppMessage.SourceType.SEND_MESSAGE.ordinal())});
        try {
            while (c.moveToNext()) {
                SIXmppThreadInfo t = new SIXmppThreadInfo();
                // The thread id is put into username.
                t.username = c.getString(0);
                t.nickname = c.getString(1);
                t.type = SIXmppThreadInfo.Type.values()[c.getInt(2)];
                t.atStatus = c.getInt(3);
                t.newmsgcount = c.getInt(4);
                list.add(t);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public synchronized void updateAtStatus(String threadId, int atStatus) {
        if (!hasInit()) {
            return;
        }
        ContentValues t = new ContentValues();
        t.put("at_status", atStatus);
        db().update("im_thread", t, "thread_id=?", new String[]{threadId});
    }

    // ---------------------------------------------------------------- groups

    private static String join(List<String> l) {
        // Lists are stored as one comma-joined string; split turns it back into a list.
        return TextUtils.join(",", l);
    }

    private static ArrayList<String> split(String s) {
        ArrayList<String> l = new ArrayList<String>();
        // A null or empty column gives an empty list, never null.
        if (!TextUtils.isEmpty(s)) {
            l.addAll(Arrays.asList(s.split(",")));
        }
        return l;
    }

    public synchronized void insertGroupInfo(SIXmppGroupInfo g) {
        if (!hasInit()) {
            return;
        }
        if (g == null || TextUtils.isEmpty(g.groupid)) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("groupid", g.groupid);
        v.put("name", g.name);
        v.put("members", join(g.members));
        v.put("owners", join(g.owners));
        v.put("save", g.save);
        v.put("top", g.top);
        v.put("thdappid", g.thdappid);
        v.put("thdroomid", g.thdroomid);
        v.put("roomtype", g.roomtype);
        v.put("enter_code", g.enterCode);
        v.put("biztype", g.biztype);
        v.put("bizcode", g.bizcode);
        v.put("dep_id", g.dep_id);
        v.put("wspace_url", g.wspace_url);
        v.put("mspace_url", g.mspace_url);
        // REPLACE writes the whole row, so any attribute set earlier through
        // groupSetMoreAttributes is overwritten by g's value.
        db().insertWithOnConflict("im_group", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static SIXmppGroupInfo groupFromCursor(Cursor c) {
        SIXmppGroupInfo g = new SIXmppGroupInfo();
        g.groupid = c.getString(c.getColumnIndexOrThrow("groupid"));
        g.name = c.getString(c.getColumnIndexOrThrow("name"));
        g.members = split(c.getString(c.getColumnIndexOrThrow("members")));
        g.owners = split(c.getString(c.getColumnIndexOrThrow("owners")));
        g.save = c.getString(c.getColumnIndexOrThrow("save"));
        g.top = c.getString(c.getColumnIndexOrThrow("top"));
        g.thdappid = c.getString(c.getColumnIndexOrThrow("thdappid"));
        g.thdroomid = c.getString(c.getColumnIndexOrThrow("thdroomid"));
        g.roomtype = c.getString(c.getColumnIndexOrThrow("roomtype"));
        g.enterCode = c.getString(c.getColumnIndexOrThrow("enter_code"));
        g.biztype = c.getString(c.getColumnIndexOrThrow("biztype"));
        g.bizcode = c.getString(c.getColumnIndexOrThrow("bizcode"));
        g.dep_id = c.getString(c.getColumnIndexOrThrow("dep_id"));
        g.wspace_url = c.getString(c.getColumnIndexOrThrow("wspace_url"));
        // The underscore and camel-case fields both get the same stored URL.
        g.wspaceUrl = g.wspace_url;
        g.mspace_url = c.getString(c.getColumnIndexOrThrow("mspace_url"));
        g.mspaceUrl = g.mspace_url;
        return g;
    }

    private ArrayList<SIXmppGroupInfo> queryGroups(String where, String[] args) {
        ArrayList<SIXmppGroupInfo> list = new ArrayList<SIXmppGroupInfo>();
        if (!hasInit()) {
            return list;
        }
        Cursor c = db().query("im_group", null, where, args, null, null, null);
        try {
            while (c.moveToNext()) {
                list.add(groupFromCursor(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public synchronized SIXmppGroupInfo getGroupById(String groupId) {
        if (groupId == null) {
            return null;
        }
        ArrayList<SIXmppGroupInfo> l = queryGroups("groupid=?", new String[]{groupId});
        return l.isEmpty() ? null : l.get(0);
    }

    public synchronized ArrayList<SIXmppGroupInfo> group_queryAll() {
        return queryGroups(null, null);
    }

    public synchronized ArrayList<SIXmppGroupInfo> group_querySaved() {
        // Saved groups are those whose save column is exactly "1".
        return queryGroups("save=?", new String[]{"1"});
    }

    public synchronized void deleteGroup(String groupId) {
        if (!hasInit()) {
            return;
        }
        db().delete("im_group", "groupid=?", new String[]{groupId});
    }

    /**
     * Columns groupSetMoreAttributes may write; the key is used as a column name, so only these
     * and enter_code pass, and groupid, members and owners cannot be changed that way.
     */
    private static final List<String> GROUP_ATTRS = Arrays.asList("name", "save", "top", "thdappid", "thdroomid",
            "roomtype", "biztype", "bizcode", "dep_id", "wspace_url", "mspace_url");

    /** Sets one attribute (name, save, top, …) of a stored group; false for an unknown key or group. */
    public synchronized boolean groupSetMoreAttributes(String groupId, String key, String value) {
        if (!hasInit()) {
            return false;
        }
        // Callers may pass either the field name enterCode or the column name enter_code.
        String col = "enterCode".equals(key) ? "enter_code" : key;
        if (!GROUP_ATTRS.contains(col) && !"enter_code".equals(col)) {
            return false;
        }
        ContentValues v = new ContentValues();
        v.put(col, value);
        // False when no stored group has that id; this call never creates a group row.
        return db().update("im_group", v, "groupid=?", new String[]{groupId}) > 0;
    }

    // ---------------------------------------------------------------- p2p

    public synchronized SIXmppP2PInfo p2p_query(String onconid) {
        if (onconid == null || !hasInit()) {
            return null;
        }
        Cursor c = db().query("im_p2p", null, "onconid=?", new String[]{onconid}, null, null, null);
        try {
            if (c.moveToFirst()) {
                SIXmppP2PInfo p = new SIXmppP2PInfo();
                // Columns are read by position, relying on the table's column order onconid, top.
                p.onconid = c.getString(0);
                p.top = c.getString(1);
                return p;
            }
            return null;
        } finally {
            c.close();
        }
    }

    public synchronized ArrayList<SIXmppP2PInfo> p2p_query_all() {
        ArrayList<SIXmppP2PInfo> list = new ArrayList<SIXmppP2PInfo>();
        if (!hasInit()) {
            return list;
        }
        Cursor c = db().query("im_p2p", null, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                SIXmppP2PInfo p = new SIXmppP2PInfo();
                p.onconid = c.getString(0);
                p.top = c.getString(1);
                list.add(p);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Sets a peer attribute; only "top" is kept. */
    public synchronized boolean p2p_setAttributes(String onconid, String name, String value) {
        if (!hasInit()) {
            return false;
        }
        // Any name other than "top", or a null id, is refused with false.
        if (!"top".equals(name) || onconid == null) {
            return false;
        }
        ContentValues v = new ContentValues();
        v.put("onconid", onconid);
        v.put("top", value);
        // REPLACE creates the peer row when it is missing; insertWithOnConflict returns -1 only
        // when the write fails.
        return db().insertWithOnConflict("im_p2p", null, v, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    // ---------------------------------------------------------------- no-disturb

    public synchronized List<ChatNodisturb> findChatNodisturb() {
        List<ChatNodisturb> list = new ArrayList<ChatNodisturb>();
        if (!hasInit()) {
            return list;
        }
        // Only rows whose nodisturb column is "1" are returned.
        Cursor c = db().query("im_nodisturb", null, "nodisturb=?", new String[]{"1"}, null, null, null);
        try {
            while (c.moveToNext()) {
                ChatNodisturb n = new ChatNodisturb();
                n.dst = c.getString(c.getColumnIndexOrThrow("dst"));
                n.dstType = SIXmppThreadInfo.Type.values()[c.getInt(c.getColumnIndexOrThrow("dst_type"))];
                n.nodisturb = c.getString(c.getColumnIndexOrThrow("nodisturb"));
                n.startTime = c.getString(c.getColumnIndexOrThrow("start_time"));
                n.endTime = c.getString(c.getColumnIndexOrThrow("end_time"));
                list.add(n);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Saves one setting; a setting switched off is removed. */
    public synchronized void setChatNodisturb(ChatNodisturb n) {
        if (!hasInit()) {
            return;
        }
        if (n == null) {
            return;
        }
        // A setting switched off is deleted by its map key instead of being stored.
        if (!n.isNodisturb()) {
            db().delete("im_nodisturb", "map_key=?", new String[]{n.getKey4Map()});
            return;
        }
        ContentValues v = new ContentValues();
        v.put("map_key", n.getKey4Map());
        v.put("dst", n.dst);
        v.put("dst_type", n.dstType.ordinal());
        v.put("nodisturb", n.nodisturb);
        v.put("start_time", n.startTime);
        v.put("end_time", n.endTime);
        db().insertWithOnConflict("im_nodisturb", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Replaces all stored settings with the server's list. */
    public synchronized void setChatNodisturb(List<ChatNodisturb> list) {
        if (!hasInit()) {
            return;
        }
        // All rows are cleared first, so settings absent from list are dropped; entries switched
        // off are then skipped by the single-item setter, and a null list leaves the table empty.
        db().delete("im_nodisturb", null, null);
        if (list != null) {
            for (ChatNodisturb n : list) {
                setChatNodisturb(n);
            }
        }
    }
}
