/*
 * Holds message lists per chat thread in a concurrent map. get creates an empty list on first use
 * while holding the map's lock, and put stores a copy. The clear methods either empty lists in
 * place, locking each list, or drop whole entries.
 */
package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Messages of opened chats kept in memory by thread id, dropped with the thread's history. */
public class ChatCache {

    private final Map<String, List<SIXmppMessage>> threads = new ConcurrentHashMap<String, List<SIXmppMessage>>();

    /**
     * Callers get the live list, so their changes show up in later get calls.
     */
    public List<SIXmppMessage> get(String threadId) {
        synchronized (threads) {
            List<SIXmppMessage> l = threads.get(threadId);
            if (l == null) {
                l = new ArrayList<SIXmppMessage>();
                threads.put(threadId, l);
            }
            return l;
        }
    }

    public void put(String threadId, List<SIXmppMessage> messages) {
        // Stores a copy, so later changes to the caller's list do not reach the cache; any list
        // already held is replaced.
        threads.put(threadId, new ArrayList<SIXmppMessage>(messages));
    }

    public void clearThread(String threadId) {
        List<SIXmppMessage> l = threads.get(threadId);
        if (l != null) {
            // Emptied in place, so anyone holding the list from get sees it empty too.
            synchronized (l) {
                l.clear();
            }
        }
    }

    public void removeThread(String threadId) {
        threads.remove(threadId);
    }

    /** Drops cached messages older than time (ms, or a date the server writes). */
    public void clearByTime(String time) {
        long limit = com.ralreno.oncon.api.util.TimeUtils.getTimeMillis(time);
        for (List<SIXmppMessage> l : threads.values()) {
            synchronized (l) {
                Iterator<SIXmppMessage> it = l.iterator();
                while (it.hasNext()) {
                    // Messages exactly at the limit are kept.
                    if (it.next().time < limit) {
                        it.remove();
                    }
                }
            }
        }
    }

    public void clearAll() {
        threads.clear();
    }

    public void release() {
        threads.clear();
    }
}
