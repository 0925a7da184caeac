/*
 * Pooled holder linking an event to its subscription, chainable through next; obtain reuses
 * released holders.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** An event waiting for delivery to a subscription; instances are pooled. */
public final class QueuedEvent {
    private static final List<QueuedEvent> POOL = new ArrayList<>();

    public Object event;
    public EventSubscription subscription;
    public QueuedEvent next;

    private QueuedEvent(Object event, EventSubscription subscription) {
        this.event = event;
        this.subscription = subscription;
    }

    public static QueuedEvent obtain(EventSubscription subscription, Object event) {
        synchronized (POOL) {
            int size = POOL.size();
            if (size > 0) {
                // Takes from the end of the list so that the removal does not shift the other
                // elements.
                QueuedEvent q = POOL.remove(size - 1);
                q.event = event;
                q.subscription = subscription;
                q.next = null;
                return q;
            }
        }
        return new QueuedEvent(event, subscription);
    }

    public static void release(QueuedEvent q) {
        // Fields are cleared before pooling so that a waiting holder keeps no event or
        // subscription reachable.
        q.event = null;
        q.subscription = null;
        q.next = null;
        synchronized (POOL) {
            // At most 10000 holders are kept; extra ones are left to the garbage collector.
            if (POOL.size() < 10000) {
                POOL.add(q);
            }
        }
    }
}
