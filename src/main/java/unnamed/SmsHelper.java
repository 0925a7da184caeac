/*
 * Opens the system SMS composer with a recipient and text filled in, and reports whether any app
 * could open it.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * 打开系统短信编辑界面。
 */
public class SmsHelper {

    public static boolean sendSms(Activity activity, String mobile, String body) {
        // A null number still opens the composer, with an empty smsto: recipient, and a null body
        // becomes an empty sms_body.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (mobile == null ? "" : mobile)));
        intent.putExtra("sms_body", body == null ? "" : body);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
