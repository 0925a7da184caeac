package unnamed;

/** Observable source: a(observer) subscribes. */
public interface v73<T> {
    void a(x73<? super T> observer);
}
