/*
 * Subscribes to a group of Maybe sources, given as an array or an iterable, and relays whichever
 * terminal signal arrives first from any of them. subscribeActual copies the iterable into a
 * growing array when no array was given, hands one ConcatMaybeObserver to the downstream, and
 * subscribes it to every source in turn. That shared observer is an AtomicBoolean flag: the first
 * success, error or completion flips it, disposes the collected upstream Disposables and is
 * forwarded. Later signals are dropped, except errors, which go to RxJavaPlugins.
 */
package unnamed;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MaybeConcatArray<T> extends Maybe<T> {

    public final Iterable<? extends MaybeSource<? extends T>> sourceIterable;

    /**
     * When this array is non-null it is used directly and sourceIterable is ignored.
     */
    public final MaybeSource<? extends T>[] sources;

    public MaybeConcatArray(MaybeSource<? extends T>[] sources, Iterable<? extends MaybeSource<? extends T>> sourceIterable) {
        this.sources = sources;
        this.sourceIterable = sourceIterable;
    }

    @Override
    public void subscribeActual(MaybeObserver<? super T> observer) {
        MaybeSource<? extends T>[] as = sources;
        int n;

        // With no array, the iterable is drained into a buffer that starts with 8 slots. A null
        // element or an exception from the iterator is reported through EmptyDisposable.error,
        // which sends onSubscribe and onError, and then no source is subscribed.
        if (as == null) {
            as = new MaybeSource[8];
            n = 0;
            try {
                Iterator<? extends MaybeSource<? extends T>> iterator = sourceIterable.iterator();
                while (iterator.hasNext()) {
                    MaybeSource<? extends T> element = iterator.next();
                    if (element == null) {
                        EmptyDisposable.error(new NullPointerException("One of the sources is null"), observer);
                        return;
                    }

                    if (n == as.length) {
                        // Grows by a quarter whenever the buffer is full: 8 slots become 10, then
                        // 12, then 15.
                        MaybeSource<? extends T>[] b = new MaybeSource[n + (n >> 2)];
                        System.arraycopy(as, 0, b, 0, n);
                        as = b;
                    }

                    as[n++] = element;
                }
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                EmptyDisposable.error(e, observer);
                return;
            }
        } else {
            n = as.length;
        }

        ConcatMaybeObserver<T> parent = new ConcatMaybeObserver<T>(observer);
        observer.onSubscribe(parent);
        for (int i = 0; i < n; i++) {
            MaybeSource<? extends T> source = as[i];
            // Stops subscribing further sources once an earlier source's signal, or a downstream
            // dispose, has set the flag; a source that signals synchronously inside subscribe ends
            // the loop this way.
            if (parent.isDisposed()) {
                return;
            }

            if (source == null) {
                parent.onError(new NullPointerException("One of the MaybeSources is null"));
                return;
            }

            source.subscribe(parent);
        }

        // With no sources, the downstream is completed directly, after it has already received the
        // parent as its Disposable.
        if (n == 0) {
            observer.onComplete();
        }
    }

    public static final class ConcatMaybeObserver<T> extends AtomicBoolean implements MaybeObserver<T>, Disposable {

        public static final long serialVersionUID = -7044685185359438206L;

        public final MaybeObserver<? super T> downstream;

        public final CompositeDisposable resources;

        public ConcatMaybeObserver(MaybeObserver<? super T> downstream) {
            this.downstream = downstream;
            this.resources = new CompositeDisposable();
        }

        @Override
        public boolean isDisposed() {
            return get();
        }

        @Override
        public void dispose() {
            if (compareAndSet(false, true)) {
                resources.dispose();
            }
        }

        @Override
        public void onSubscribe(Disposable d) {
            resources.add(d);
        }

        @Override
        public void onSuccess(T value) {
            if (compareAndSet(false, true)) {
                resources.dispose();
                downstream.onSuccess(value);
            }
        }

        @Override
        public void onError(Throwable e) {
            if (compareAndSet(false, true)) {
                resources.dispose();
                downstream.onError(e);
            }
            else {
                // Errors arriving after termination go to RxJavaPlugins.onError instead of the
                // downstream.
                RxJavaPlugins.onError(e);
            }
        }

        @Override
        public void onComplete() {
            if (compareAndSet(false, true)) {
                resources.dispose();
                downstream.onComplete();
            }
        }
    }
}
