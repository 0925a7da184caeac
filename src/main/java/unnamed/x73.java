package unnamed;

/** Observable observer: a(j83) on subscribe, a(T) on next, a(Throwable) on error, onComplete. */
public interface x73<T> {
    void a(j83 d);

    void a(T value);

    void a(Throwable e);

    void onComplete();
}
