package unnamed;

import java.lang.reflect.Method;

/** A subscriber object and the method that receives one event type. */
public final class EventSubscription {
    public final Object subscriber;
    public final Method method;
    public volatile boolean active = true;

    public EventSubscription(Object subscriber, Method method) {
        this.subscriber = subscriber;
        this.method = method;
    }
}
