/*
 * Delays subscribing to a Single until a trigger Observable emits its first item or completes,
 * then sends the Single's result downstream. Subscribing subscribes only the trigger, through
 * TakeUntilObserver, which hands itself downstream as the Disposable. The first item disposes the
 * trigger subscription and takes the completion path. That path sets the completed flag and
 * subscribes the source through ResumeSingleObserver, which replaces the held Disposable with the
 * source's, so a later downstream dispose cancels the source. A trigger error before that point
 * goes downstream.
 */
package unnamed;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.observers.ResumeSingleObserver;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicReference;

public final class TakeUntilObservable<T, U> extends Single<T> {
    public final SingleSource<T> source;

    public final ObservableSource<U> trigger;

    public TakeUntilObservable(SingleSource<T> source, ObservableSource<U> trigger) {
        this.source = source;
        this.trigger = trigger;
    }

    @Override
    public void subscribeActual(SingleObserver<? super T> observer) {
        TakeUntilObserver<T, U> parent = new TakeUntilObserver<>(observer, source);
        trigger.subscribe(parent);
    }

    public static final class TakeUntilObserver<T, U> extends AtomicReference<Disposable> implements Observer<U>, Disposable {

        public static final long serialVersionUID = -8565274649390031272L;

        public final SingleObserver<? super T> downstream;

        public final SingleSource<T> source;

        /**
         * Ensures the source is subscribed at most once and that trigger errors after resuming
         * never reach downstream.
         */
        public boolean completed;

        public TakeUntilObserver(SingleObserver<? super T> actual, SingleSource<T> source) {
            this.downstream = actual;
            this.source = source;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // setOnce rejects a second upstream Disposable, so downstream receives onSubscribe
            // only once.
            if (DisposableHelper.setOnce(this, d)) {
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void onComplete() {
            if (completed) {
                return;
            }
            completed = true;
            source.subscribe(new ResumeSingleObserver<>(this, downstream));

        }

        @Override
        public void onNext(U u) {
            get().dispose();
            onComplete();
        }

        @Override
        public void onError(Throwable t) {
            // Errors arriving after completion go to RxJavaPlugins.onError, not downstream.
            if (completed) {
                RxJavaPlugins.onError(t);
            } else {
                completed = true;
                downstream.onError(t);
            }
        }

    }

}
