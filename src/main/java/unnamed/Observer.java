package unnamed;

/** Observer of a maybe source. */
public interface Observer<T> {
    void onSubscribe(Disposable d);

    void onSuccess(T value);

    void onError(Throwable e);

    void onComplete();
}
