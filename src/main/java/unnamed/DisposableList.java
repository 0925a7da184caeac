package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Holds disposables and disposes them all at once; one added after that is disposed at once. */
public final class DisposableList implements Disposable {
    private final List<Disposable> items = new ArrayList<>();
    private volatile boolean disposed;

    public boolean add(Disposable d) {
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    items.add(d);
                    return true;
                }
            }
        }
        d.dispose();
        return false;
    }

    @Override
    public void dispose() {
        List<Disposable> list;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            list = new ArrayList<>(items);
            items.clear();
        }
        for (Disposable d : list) {
            d.dispose();
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
