/*
 * A singly linked FIFO built through QueuedEvent.next and guarded by the queue's own lock. enqueue
 * wakes any thread blocked in poll(ms). poll never blocks and returns null when the queue is
 * empty.
 */
package unnamed;

/** FIFO of queued events; poll(ms) waits up to that long for one. */
public final class EventQueue {
    private QueuedEvent head;
    private QueuedEvent tail;

    public synchronized void enqueue(QueuedEvent event) {
        if (event == null) {
            throw new NullPointerException("null cannot be enqueued");
        }
        if (tail != null) {
            // Appending at the tail keeps events in arrival order.
            tail.next = event;
            tail = event;
        } else {
            head = tail = event;
        }
        notifyAll();
    }

    public synchronized QueuedEvent poll() {
        QueuedEvent q = head;
        if (head != null) {
            head = head.next;
            if (head == null) {
                // Clearing tail when the last event leaves keeps the next enqueue from linking
                // onto a removed node.
                tail = null;
            }
        }
        return q;
    }

    public synchronized QueuedEvent poll(int maxMillisToWait) throws InterruptedException {
        // Waits only once: a wakeup whose event another thread already took returns null before
        // the time is up. A wait of 0 waits until notified.
        if (head == null) {
            wait(maxMillisToWait);
        }
        return poll();
    }
}
