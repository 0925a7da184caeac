package unnamed;

/** Disposable of the obfuscated single/observable types: a() tells whether it is disposed. */
public interface j83 {
    void dispose();

    boolean a();
}
