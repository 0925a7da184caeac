package unnamed;

/** A maybe source: zero or one value, an error or completion to the observer. */
public interface Source<T> {
    void subscribe(Observer<? super T> observer);
}
