package unnamed;

/** Turns a downstream subscriber into the subscriber the upstream is subscribed with. */
public interface FlowOperator<Downstream, Upstream> {
    FlowSubscriber<? super Upstream> apply(FlowSubscriber<? super Downstream> subscriber) throws Exception;
}
