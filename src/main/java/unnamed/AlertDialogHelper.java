/*
 * Adds no behaviour of its own: DialogBuilder only forwards the context to AlertDialog.Builder.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 对话框辅助: DialogBuilder 即系统 AlertDialog.Builder, 链式调用相同.
 */
public class AlertDialogHelper {

    public static class DialogBuilder extends AlertDialog.Builder {
        public DialogBuilder(Context context) {
            super(context);
        }
    }
}
