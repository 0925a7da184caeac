/*
 * Holds a non-null value in an atomic reference; the first dispose clears it and runs process on
 * it, after which isDisposed is true.
 */
package unnamed;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Disposable holding a value; disposing takes the value out once and hands it to process.
 */
public abstract class ProcessorBase<T> extends AtomicReference<T> implements Disposable {

    public ProcessorBase(T value) {
        super(value);
        if (value == null) {
            throw new NullPointerException("value is null");
        }
    }

    public abstract void process(T value);

    @Override
    public final void dispose() {
        T value = get();
        if (value != null) {
            // The plain get skips the swap once disposed, and getAndSet ensures that when threads
            // race, only the one receiving the value calls process.
            value = getAndSet(null);
            if (value != null) {
                process(value);
            }
        }
    }

    @Override
    public final boolean isDisposed() {
        return get() == null;
    }
}
