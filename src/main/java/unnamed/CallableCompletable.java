/*
 * Completable that runs the callable synchronously on each subscription, discards its return
 * value, and reports completion or the error it threw.
 */
package unnamed;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.exceptions.Exceptions;

import java.util.concurrent.Callable;

public final class CallableCompletable extends Completable {

    public final Callable<?> callable;

    public CallableCompletable(Callable<?> callable) {
        super();
        this.callable = callable;
    }

    @Override
    public void subscribeActual(CompletableObserver observer) {
        // An empty disposable lets the observer cancel; once disposed, neither completion nor
        // error is delivered, though the callable still runs to its end.
        Disposable d = Disposables.empty();
        observer.onSubscribe(d);


        try {
            callable.call();
        } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
            if (!d.isDisposed()) {
                observer.onError(e);
            }
            return;
        }
        if (!d.isDisposed()) {
            observer.onComplete();
        }
    }
}
