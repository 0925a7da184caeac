/*
 * A thin facade over the IMDataDB singleton for reading and deleting message, thread and group
 * history. The constructor initializes the shared database for the given user only when no
 * database is initialized yet; when one already is, the user argument does not change which
 * database is read. All other methods go through db(). Only getLatestMsgById and getMsgCount check
 * hasInit first, returning null or 0 instead of querying.
 */
package com.ralreno.oncon.api;

import android.content.Context;

import com.ralreno.oncon.api.core.im.data.IMDataDB;

import java.util.ArrayList;

/**
 * Read/delete access to a user's stored IM history (IMDataDB). The database is opened for the
 * given user only when none is open yet.
 */
public class SIXmppHistoryManager {

    public Context mContext;
    public String mUser;

    public SIXmppHistoryManager(Context context, String user) {
        this.mContext = context;
        this.mUser = user;
        if (!IMDataDB.getInstance().hasInit()) {
            IMDataDB.getInstance().init(context, user);
        }
    }

    private IMDataDB db() {
        return IMDataDB.getInstance();
    }

    public SIXmppMessage getMessageById(String threadId, String msgId) {
        return db().queryMessageOfThreadById(threadId, msgId);
    }

    public SIXmppMessage getLatestMsgById(String threadId) {
        return db().hasInit() ? db().queryLatestMessage(threadId) : null;
    }

    public int getMsgCount(String threadId) {
        return db().hasInit() ? db().queryMsgCount(threadId) : 0;
    }

    /**
     * Same as getMsgCount, including the 0 result when the database is not initialized.
     */
    public int queryMsgCount(String threadId) {
        return getMsgCount(threadId);
    }

    public ArrayList<SIXmppMessage> getMsgByLimit(String threadId, int offset, int limit, String orderBy) {
        return db().queryMsgByLimit(threadId, offset, limit, orderBy);
    }

    public ArrayList<SIXmppMessage> queryAllImageMsgOfThread(String threadId) {
        return db().queryMessagesOfType(threadId, SIXmppMessage.ContentType.TYPE_IMAGE);
    }

    /** Packet messages of the thread not yet opened (clicked flag unset). */
    public ArrayList<SIXmppMessage> queryAllUnreadLuckyPacketMsgOfThread(String threadId) {
        ArrayList<SIXmppMessage> all = db().queryMessagesOfType(threadId, SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_SEND);
        ArrayList<SIXmppMessage> unread = new ArrayList<SIXmppMessage>();
        for (SIXmppMessage m : all) {
            // The constant is the receiver of equals, so a null clicked value counts as unread
            // rather than throwing.
            if (!SIXmppMessage.Clicked_Y.equals(m.clicked)) {
                unread.add(m);
            }
        }
        return unread;
    }

    /** Threads from offset; count -1 means all. */
    public ArrayList<SIXmppThreadInfo> getUsernames(int offset, int count) {
        ArrayList<SIXmppThreadInfo> all = db().queryAllThreads();
        // Clamping keeps subList in range: with 10 threads, offset 8 and count 5 this gives from 8
        // and to min(10, 13) = 10, so 2 threads come back. A negative offset starts at 0, and an
        // offset past the end gives an empty list.
        int from = Math.min(Math.max(offset, 0), all.size());
        int to = count < 0 ? all.size() : Math.min(all.size(), from + count);
        // subList returns a view of the query result, so it is copied into a new list before being
        // handed out.
        return new ArrayList<SIXmppThreadInfo>(all.subList(from, to));
    }

    public SIXmppGroupInfo getGroupById(String groupId) {
        return db().getGroupById(groupId);
    }

    public ArrayList<SIXmppGroupInfo> getAllGroupInfos() {
        return db().group_queryAll();
    }

    /** Groups saved to the contact list. */
    public ArrayList<SIXmppGroupInfo> getContactGroup() {
        return db().group_querySaved();
    }

    public void insertGroupInfo(SIXmppGroupInfo groupInfo) {
        db().insertGroupInfo(groupInfo);
    }

    public void deleteMessageById(String threadId, String msgId) {
        db().deleteMessageById(threadId, msgId);
    }

    public void deleteAllMessageByUsername(String threadId) {
        db().deleteAllMessageByThread(threadId);
    }

    public void deleteAllMessage() {
        db().deleteAllMessage();
    }

    /** Drops the thread rows but keeps the messages. */
    public void deleteAllThreadsExceptMsgs() {
        db().deleteAllThreads();
    }

    /** Deletes messages older than time and returns the threads that became empty. */
    public ArrayList<String> deleteAllThreadsMessageByTime(String time) {
        // The returned ids are the threads left without messages, which callers can use to remove
        // those threads from their own lists.
        return db().deleteMessagesBefore(time);
    }

    public void updateMessageThumbnailPath(String threadId, String msgId, String path) {
        db().updateMessageThumbnailPath(threadId, msgId, path);
    }

    public void updateAtStatus(String threadId, int atStatus) {
        db().updateAtStatus(threadId, atStatus);
    }
}
