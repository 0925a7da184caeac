/*
 * Tells whether a push message id was already seen for a given key. Each key keeps up to the 25
 * most recent ids, cached in a static map and saved as one comma-joined string. On first use a
 * key's list is loaded from preferences. All reads and writes run under one lock, so concurrent
 * calls see and update the same queue.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.push.service.XMPushService;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class PushMessageDeduplicator {
    public static Object LOCK = new Object();
    /**
     * In-memory cache of each key's id queue, filled lazily from preferences and kept for the life
     * of the process.
     */
    public static Map<String, Queue<String>> messageIdQueues = new HashMap<>();

    public static boolean isDuplicateMessage(XMPushService xmPushService, String key, String value) {
        boolean exists = false;
        synchronized (LOCK) {
            SharedPreferences pushPreferences =
                    xmPushService.getSharedPreferences("push_message_ids", Context.MODE_PRIVATE);
            Queue<String> messageIdQueue = messageIdQueues.get(key);
            if (messageIdQueue == null) {
                // 先返回字符串""，避免空指针检查
                String[] messageIdChars = pushPreferences.getString(key, "").split(",");
                messageIdQueue = new LinkedList<>();
                for (String messageIdChar : messageIdChars) {
                    messageIdQueue.add(messageIdChar);
                }
                messageIdQueues.put(key, messageIdQueue);
            }
            // Returns true for a repeat without changing the queue or preferences.
            if (messageIdQueue.contains(value)) {
                exists = true;
            } else {
                messageIdQueue.add(value);
                // 最多保留最近的25个id
                if (messageIdQueue.size() > 25) {
                    // With 26 entries the oldest is dropped, keeping the newest 25.
                    messageIdQueue.poll();
                }
                String messageIds = CollectionJoiner.join(messageIdQueue, ",");
                SharedPreferences.Editor editor = pushPreferences.edit();
                editor.putString(key, messageIds);
                // commit() writes synchronously while the lock is held, so the stored list matches
                // the queue before another call can read it.
                editor.commit();
            }
        }
        return exists;
    }
}
