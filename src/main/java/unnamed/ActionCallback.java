/*
 * Callback that extends BaseCallback with signals to hide and show content.
 */
package unnamed;

public interface ActionCallback extends BaseCallback {
    void hideContent();

    void showContent();
}
