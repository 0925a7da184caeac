package unnamed;

/** Posts an event to one subscription. */
public interface EventPoster {
    void post(EventSubscription subscription, Object event);
}
