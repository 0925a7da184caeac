/*
 * Queues posted events and passes each to the hub's dispatch on a single executor task, which post
 * starts only when running is false. The task keeps polling until the queue is empty and then
 * clears running under the same lock that post uses to enqueue.
 */
package unnamed;

import java.util.logging.Level;

public final class AsyncEventDispatcher implements Runnable, EventPoster {
    public final EventHub host;
    public final EventQueue queue;
    public volatile boolean running;

    public AsyncEventDispatcher(EventHub host) {
        this.host = host;
        this.queue = new EventQueue();
    }

    @Override
    public void post(EventSubscription key, Object event) {
        QueuedEvent status = QueuedEvent.obtain(key, event);

        synchronized(this) {
            queue.enqueue(status);
            if (!running) {
                running = true;
                host.getExecutor().execute(this);
            }

        }
    }

    @Override
    public void run() {
        boolean stopped = false;
        try {
            while(true) {
                // This poll takes a wait argument and can be interrupted; an empty result falls
                // through to the locked recheck below.
                QueuedEvent status = queue.poll(1000);
                if (status == null) {
                    // post enqueues while holding this lock. An event added just before running is
                    // cleared is therefore still found here, or post sees running as false and
                    // starts a new task.
                    synchronized(this) {
                        status = queue.poll();
                        if (status == null) {
                            running = false;
                            stopped = true;
                            return;
                        }
                    }
                }

                host.dispatch(status);
            }
        } catch (InterruptedException e) {
            host.getLogger().log(Level.WARNING, Thread.currentThread().getName() + " was interruppted", e);
        } finally {
            // After an interrupt, running is cleared so the next post starts a fresh task; stopped
            // skips this when the empty-queue exit already did it.
            if (!stopped) {
                synchronized(this) {
                    running = false;
                }
            }
        }

    }
}
