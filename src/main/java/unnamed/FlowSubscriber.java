package unnamed;

/** Reactive-streams subscriber of a flow. */
public interface FlowSubscriber<T> extends org.reactivestreams.Subscriber<T> {
}
