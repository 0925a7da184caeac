/*
 * Builds and shows an AlertDialog in one call. Only the buttons whose resource id is not -1 are
 * added. Each button dismisses the dialog and then calls the matching callback method.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * 确认框。按钮文字为资源 id，-1 表示不显示该按钮。
 */
public class ConfirmDialogHelper {

    /**
     * 带标题的确认框：positiveRes 为确认按钮，negativeRes 为取消按钮
     */
    public static AlertDialog showDialog(Context context, String title, String message, int positiveRes, int negativeRes,
                                         boolean cancelable, final ConfirmDialogCallback callback) {
        // No cancel listener is set, so a cancelable dialog closed by back or an outside tap calls
        // neither onConfirm nor onCancel. The title is added only when non-empty.
        AlertDialog.Builder b = new AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable);
        if (!TextUtils.isEmpty(title)) {
            b.setTitle(title);
        }
        // When both ids are -1 the dialog has no buttons, and it can close only if cancelable is
        // true.
        if (positiveRes != -1) {
            b.setPositiveButton(positiveRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // With a null callback the button still dismisses the dialog.
                    if (callback != null) {
                        callback.onConfirm();
                    }
                }
            });
        }
        if (negativeRes != -1) {
            b.setNegativeButton(negativeRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });
        }
        // show() creates and displays the dialog, which needs a context that can host a window,
        // such as an Activity. The returned dialog lets the caller dismiss it later.
        return b.show();
    }

    /**
     * 无标题的确认框：negativeRes 在前，positiveRes 在后
     */
    public static AlertDialog showConfirmDialog(Context context, String message, int negativeRes, int positiveRes,
                                                boolean cancelable, ConfirmDialogCallback callback) {
        // The button ids arrive negative first and are swapped into showDialog's positive-first
        // order, with no title. For example, showConfirmDialog(ctx, msg, A, B, ...) becomes
        // showDialog(ctx, null, msg, B, A, ...).
        return showDialog(context, null, message, positiveRes, negativeRes, cancelable, callback);
    }
}
