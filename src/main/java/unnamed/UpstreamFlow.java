package unnamed;

import io.reactivex.Flowable;

/** A flow of R built on an upstream flow of T (RxJava's AbstractFlowableWithUpstream is package-private). */
public abstract class UpstreamFlow<T, R> extends Flowable<R> {
    public final Flowable<T> source;

    public UpstreamFlow(Flowable<T> source) {
        if (source == null) {
            throw new NullPointerException("source is null");
        }
        this.source = source;
    }
}
