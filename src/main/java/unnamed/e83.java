package unnamed;

/** Single source: a(observer) subscribes. */
public interface e83<T> {
    void a(b83<? super T> observer);
}
