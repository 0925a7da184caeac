package unnamed;

/** A flow of R built on an upstream flow of T. */
public abstract class UpstreamFlow<T, R> implements FlowSource<R> {
    public final FlowSource<T> source;

    public UpstreamFlow(FlowSource<T> source) {
        if (source == null) {
            throw new NullPointerException("source is null");
        }
        this.source = source;
    }

    @Override
    public final void subscribe(FlowSubscriber<? super R> subscriber) {
        if (subscriber == null) {
            throw new NullPointerException("subscriber is null");
        }
        subscribeActual(subscriber);
    }

    public abstract void subscribeActual(FlowSubscriber<? super R> subscriber);
}
