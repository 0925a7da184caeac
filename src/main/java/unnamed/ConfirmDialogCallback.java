/*
 * Button callbacks used by ConfirmDialogHelper: onConfirm for the positive button, onCancel for
 * the negative one.
 */
package unnamed;

/**
 * 确认框的按钮回调
 */
public interface ConfirmDialogCallback {
    void onConfirm();

    void onCancel();
}
