package unnamed;

/** A flow that subscribers subscribe to. */
public interface FlowSource<T> {
    void subscribe(FlowSubscriber<? super T> subscriber);
}
