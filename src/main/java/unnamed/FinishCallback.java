/*
 * Callback with a single no-argument finish method.
 */
package unnamed;

public interface FinishCallback {
    void finish();
}
