package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Host of the event posters: their executor, logger, and the delivery of a queued event. */
public class EventHub {
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Logger logger = Logger.getLogger("EventHub");

    public ExecutorService getExecutor() {
        return executor;
    }

    public Logger getLogger() {
        return logger;
    }

    /** Delivers the event to its subscription's method unless it was unregistered meanwhile. */
    public void dispatch(QueuedEvent queued) {
        Object event = queued.event;
        EventSubscription subscription = queued.subscription;
        QueuedEvent.release(queued);
        if (subscription != null && subscription.active) {
            try {
                subscription.method.invoke(subscription.subscriber, event);
            } catch (InvocationTargetException e) {
                logger.log(Level.SEVERE, "Could not dispatch event: " + event.getClass(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Unexpected exception", e);
            }
        }
    }
}
