/*
 * Shows a contact's two-item dialog. The first item dials the number through DeviceInfo.dial, and
 * the second opens an SMS with an empty body through SmsHelper.sendSms. Cancel just closes the
 * dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ralreno.oncon.R;

/**
 * 拨号前的选择框：拨打或发短信；号码不公开时标题只显示名字。
 */
public class CallDialogHelper {
    public Activity activity;

    public CallDialogHelper(Activity activity) {
        this.activity = activity;
    }

    public void showCallDialog(String name, final String mobile, Boolean visible) {
        // Only Boolean.TRUE shows the number; false or null show the name alone.
        String title = Boolean.TRUE.equals(visible) ? name + " " + mobile : name;
        String[] items = new String[]{
                activity.getString(R.string.call_dialog_dial),
                activity.getString(R.string.call_dialog_sms)};
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog has only two items, so any index other than 0 is the SMS
                        // item.
                        if (which == 0) {
                            DeviceInfo.dial(activity, mobile);
                        } else {
                            SmsHelper.sendSms(activity, mobile, "");
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
