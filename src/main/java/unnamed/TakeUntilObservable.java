package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class TakeUntilObservable<T, U> extends z73<T> {
    public final e83<T> source;

    public final v73<U> trigger;

    public TakeUntilObservable(e83<T> source, v73<U> trigger) {
        this.source = source;
        this.trigger = trigger;
    }

    @Override
    public void b(b83<? super T> observer) {
        // The trigger is subscribed first. The source reaches downstream only after the trigger
        // emits or completes.
        TakeUntilObserver<T, U> parent = new TakeUntilObserver<>(observer, source);
        trigger.a(parent);
    }

    public static final class TakeUntilObserver<T, U> extends AtomicReference<j83> implements x73<U>, j83 {

        public static final long serialVersionUID = -8565274649390031272L;

        public final b83<? super T> downstream;

        public final e83<T> source;

        public boolean completed;

        public TakeUntilObserver(b83<? super T> actual, e83<T> source) {
            this.downstream = actual;
            this.source = source;
        }

        @Override
        public void a(j83 d) {
            if (t93.b(this, d)) {
                downstream.a(this);
            }
        }

        @Override
        public void dispose() {
            t93.a((AtomicReference<j83>) this);
        }

        @Override
        public boolean a() {
            return t93.a(get());
        }

        @Override
        public void onComplete() {
            // Ensures the source is subscribed at most once.
            if (completed) {
                return;
            }
            completed = true;
            source.a(new sb3<>(this, downstream));

        }

        /**
         * An item from the trigger disposes the trigger's upstream, then proceeds as completion.
         */
        @Override
        public void a(U u) {
            get().dispose();
            onComplete();
        }

        @Override
        public void a(Throwable t) {
            // Errors arriving after completion go to hx3.b, not downstream.
            if (completed) {
                hx3.b(t);
            } else {
                completed = true;
                downstream.a(t);
            }
        }

    }

}
