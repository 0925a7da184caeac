package unnamed;

/** Single observer: a(j83) on subscribe, onSuccess, a(Throwable) on error. */
public interface b83<T> {
    void a(j83 d);

    void onSuccess(T value);

    void a(Throwable e);
}
