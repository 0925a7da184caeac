/*
 * An AlertDialog subclass whose extra overloads take string resource ids and pass the resolved
 * text to the platform's message and button setters. The subtitle is stored as the dialog message.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A confirm dialog: icon, title, subtitle and a positive and a negative button. */
public class ConfirmDialog extends AlertDialog {

    public ConfirmDialog(Context context) {
        super(context);
    }

    public void setSubtitle(int resId) {
        // The id is resolved with the dialog's own context, so the text follows that context's
        // locale and configuration.
        setMessage(getContext().getString(resId));
    }

    public void setSubtitle(CharSequence text) {
        setMessage(text);
    }

    public void setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
        // setButton replaces any positive button set earlier, so the last call wins.
        setButton(BUTTON_POSITIVE, getContext().getString(textRes), listener);
    }

    /** setPositiveButton under the name ImData uses. */
    public void setPositive(int textRes, DialogInterface.OnClickListener listener) {
        setPositiveButton(textRes, listener);
    }

    public void setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, getContext().getString(textRes), listener);
    }
}
