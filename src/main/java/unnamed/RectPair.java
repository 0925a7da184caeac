/*
 * Holds two values of any types; both references are fixed at construction and may be null.
 */
package unnamed;

/** Two values held together. */
public class RectPair<F, S> {
    public final F first;
    public final S second;

    public RectPair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
