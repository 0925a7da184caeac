package unnamed;

/** An already-disposed disposable, used to send an error straight to an observer. */
public enum ErrorSignal implements Disposable {
    INSTANCE;

    public static void error(Throwable e, Observer<?> observer) {
        observer.onSubscribe(INSTANCE);
        observer.onError(e);
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isDisposed() {
        return true;
    }
}
