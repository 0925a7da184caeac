/*
 * Posts and clears per-conversation message notifications. Each incoming message raises a count in
 * unreadMap and the thread's ChatKind unread counter. It is kept off screen when ImData reports
 * no-disturb; otherwise it redraws the thread's notification, with a title from ThreadListAdapter,
 * text from MsgTextView.summary and a tap intent into the single or group chat screen. Methods
 * that touch unreadMap are synchronized on the instance. A thread's notification id is its id's
 * hashCode, so each thread has one slot that every update replaces.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.MsgTextView;

import java.util.HashMap;
import java.util.Map;

/**
 * 新消息通知：每个会话一条系统通知（id 为会话 id 的 hash），记录会话的未读数。
 * 通知点开对应的单聊或群聊界面。
 */
public class MessageNotifier {

    public static final String CHANNEL_ID = "im_message";
    /**
     * A fixed id for showNotice, so each new notice replaces the one before it.
     */
    public static final int NOTICE_ID = 1001;

    private static MessageNotifier instance;

    /** 会话 id → 通知里累计的未读条数 */
    public final Map<String, Integer> unreadMap = new HashMap<String, Integer>();

    public static synchronized MessageNotifier getInstance() {
        if (instance == null) {
            instance = new MessageNotifier();
        }
        return instance;
    }

    private Context context() {
        return MyApplication.getInstance();
    }

    private NotificationManager manager() {
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 on, a notification must belong to a channel, so the channel is created the
        // first time a manager is fetched and reused after that.
        if (nm != null && Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        return nm;
    }

    private static int notificationId(String threadId) {
        // The same thread id always gives the same notification id. A null id maps to 0, and ids
        // with equal hashCode share one slot.
        return threadId == null ? 0 : threadId.hashCode();
    }

    /**
     * A received message adds one to the thread's count and updates its notification, unless the
     * thread or the current time is set to no-disturb.
     */
    public synchronized void onMessageReceived(String threadId, SIXmppMessage message, boolean isGroup) {
        if (TextUtils.isEmpty(threadId) || message == null) {
            return;
        }
        Integer count = unreadMap.get(threadId);
        // The count grows even when the alert is then held back, so the next notification shown
        // carries the whole backlog. Three messages in a row give counts 1, 2 and 3, and the third
        // shows "[3] " before the summary.
        unreadMap.put(threadId, count == null ? 1 : count + 1);
        try {
            if (ImData.hasInstance()) {
                ImData data = ImData.getInstance();
                ChatKind kind = data.getThreadMap().get(threadId);
                if (kind != null) {
                    kind.unreadCount.incrementAndGet();
                }
                if (data.isNodisturbNow() || (isGroup ? data.isGroupNoDisturb(threadId) : data.isP2PNoDisturb(threadId))) {
                    return;
                }
            }
        } catch (Throwable e) {
            // If the ImData lookups throw, the error is logged and the notification is still
            // shown, because no no-disturb answer was reached.
            Log.error(e);
        }
        showThreadNotification(threadId, message, isGroup);
    }

    private void showThreadNotification(String threadId, SIXmppMessage message, boolean isGroup) {
        Integer count = unreadMap.get(threadId);
        String title = threadId;
        try {
            ChatKind kind = ImData.hasInstance() ? ImData.getInstance().getThreadMap().get(threadId) : null;
            if (kind != null) {
                title = ThreadListAdapter.name(kind);
            }
        } catch (Throwable e) {
            Log.error(e);
        }
        String text = MsgTextView.summary(message);
        // The count prefix appears only from the second message on, for example "[2] hello".
        if (count != null && count > 1) {
            text = "[" + count + "] " + text;
        }
        Intent intent = new Intent(context(), isGroup ? IMGroupMessageListActivity.class : IMMessageListActivity.class);
        intent.putExtra("data", threadId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notify(notificationId(threadId), title, text, intent);
    }

    private void notify(int id, String title, String text, Intent intent) {
        try {
            NotificationManager nm = manager();
            if (nm == null) {
                return;
            }
            Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                    ? new Notification.Builder(context(), CHANNEL_ID) : new Notification.Builder(context());
            // Auto-cancel removes the notification once it is tapped. Without a content intent, as
            // in showNotice, a tap only dismisses it.
            builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis());
            if (intent != null) {
                // Using the notification id as the request code keeps each thread's PendingIntent
                // separate. FLAG_UPDATE_CURRENT swaps in the newest extras, and FLAG_IMMUTABLE
                // stops the sender from changing them.
                builder.setContentIntent(PendingIntent.getActivity(context(), id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            nm.notify(id, builder.build());
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Shows a one-off notice (group notices, system notices).
     */
    public void showNotice(String notice) {
        if (notice == null) {
            return;
        }
        notify(NOTICE_ID, context().getString(com.ralreno.oncon.R.string.message), notice, null);
    }

    /**
     * Shows an app push notification with the given text and title; the intent may be null.
     */
    public void showNotification(String text, String title, String name, String pushValue, Intent intent) {
        String shownTitle = TextUtils.isEmpty(title) ? name : title;
        // Push notifications are keyed by pushValue, or by the text when pushValue is empty, so
        // pushes with the same key replace one another. The title falls back to name, then to "".
        String key = TextUtils.isEmpty(pushValue) ? text : pushValue;
        notify(notificationId(key), shownTitle == null ? "" : shownTitle, text, intent);
    }

    /**
     * Redraws the thread's notification from the thread's current state, or removes it when the
     * thread has nothing unread.
     */
    public synchronized void refreshNotification(String threadId) {
        ChatKind kind = null;
        try {
            kind = ImData.hasInstance() ? ImData.getInstance().getThreadMap().get(threadId) : null;
        } catch (Throwable e) {
            Log.error(e);
        }
        // A thread counts as read when it is missing from ImData, has no unread messages or has no
        // latest message; in that case both the count and the notification are removed.
        if (kind == null || kind.unreadCount.get() <= 0 || kind.getLatestMessage() == null) {
            unreadMap.remove(threadId);
            cancelNotification(threadId);
            return;
        }
        // The count is taken from the thread's own counter, so a redraw shows what ChatKind holds
        // rather than what this class counted.
        unreadMap.put(threadId, kind.unreadCount.get());
        showThreadNotification(threadId, kind.getLatestMessage(), kind.getChatType() == ChatKind.ChatType.GROUP);
    }

    public synchronized void clearThreadUnread(String threadId) {
        unreadMap.remove(threadId);
    }

    /**
     * Marks the thread read, in memory (no unread count, no @-flag, latest message not new) and
     * in the IM database, which the thread list's unread counts are loaded from.
     */
    public synchronized void markThreadRead(String threadId) {
        // Unlike clearThread, this leaves a posted notification in place; cancelNotification
        // removes it.
        unreadMap.remove(threadId);
        try {
            // The database is updated before the in-memory thread, so a throw from the database
            // call skips the in-memory reset.
            IMDataDB.getInstance().updateThreadRead(threadId);
            ChatKind kind = ImData.hasInstance() ? ImData.getInstance().getThreadMap().get(threadId) : null;
            if (kind != null) {
                kind.unreadCount.set(0);
                kind.atMe.set(false);
                SIXmppMessage latest = kind.getLatestMessage();
                if (latest != null) {
                    latest.newMsgFlag = SIXmppMessage.NewMsgFlag_N;
                }
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    public void cancelNotification(String threadId) {
        NotificationManager nm = manager();
        if (nm != null) {
            nm.cancel(notificationId(threadId));
        }
    }

    public void cancelThreadNotification(String threadId) {
        cancelNotification(threadId);
    }

    public void cancelThreadNotification(ChatKind kind) {
        if (kind != null) {
            cancelNotification(kind.getThreadId());
        }
    }

    public synchronized void clearThread(ChatKind kind) {
        if (kind == null) {
            return;
        }
        // Resets counts only in memory and cancels the thread's notification; the IM database is
        // not touched here.
        unreadMap.remove(kind.getThreadId());
        kind.unreadCount.set(0);
        cancelNotification(kind.getThreadId());
    }

    public synchronized void clearAll() {
        unreadMap.clear();
        NotificationManager nm = manager();
        if (nm != null) {
            // cancelAll also removes the fixed notice and push notifications, not only thread
            // notifications.
            nm.cancelAll();
        }
    }
}
