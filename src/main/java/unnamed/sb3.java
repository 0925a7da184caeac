package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Single observer that hands its upstream to a parent's disposable slot (replace) and passes
 * success and error on to the downstream.
 */
public final class sb3<T> implements b83<T> {
    public final AtomicReference<j83> parent;
    public final b83<? super T> downstream;

    public sb3(AtomicReference<j83> parent, b83<? super T> downstream) {
        this.parent = parent;
        this.downstream = downstream;
    }

    @Override
    public void a(j83 d) {
        t93.c(parent, d);
    }

    @Override
    public void onSuccess(T value) {
        downstream.onSuccess(value);
    }

    @Override
    public void a(Throwable e) {
        downstream.a(e);
    }
}
