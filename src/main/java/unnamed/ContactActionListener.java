/*
 * Declares a no-argument completion callback twice, on the interface itself and on its nested
 * Callback, so either type can be implemented.
 */
package unnamed;

/**
 * 名片页操作完成的回调
 */
public interface ContactActionListener {

    void onAction();

    interface Callback {
        void onAction();
    }
}
