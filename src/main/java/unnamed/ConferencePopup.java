/*
 * Wraps a popup message and shows it as a PopupDialog on whichever activity is currently in front,
 * reading six string fields from the message's map.
 */
package unnamed;

import android.app.Activity;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.application.MyApplication;

import java.util.HashMap;

/**
 * A popup message (TYPE_POPUP): fields title, content, img_url, detail_button_title,
 * detail_button_url, close_button_title, shown as a PopupDialog over the current screen.
 */
public class ConferencePopup extends ConfMessage {

    public ConferencePopup(SIXmppMessage packet, HashMap<String, String> fields) {
        super(packet, fields);
    }

    /**
     * A missing key becomes "", so the dialog never receives a null text or url.
     */
    private String field(String key) {
        String v = fields.get(key);
        return v == null ? "" : v;
    }

    public void showPopup() {
        // With no current activity, or one that is finishing, the popup is dropped without a
        // retry.
        final Activity activity = MyApplication.getInstance().activityManager.getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The dialog is built inside runOnUiThread, so showPopup may be called from any thread. On
        // the UI thread it runs immediately.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new PopupDialog(activity, R.style.CircleSpaceDialog, field("img_url"), field("title"), field("content"),
                        field("detail_button_title"), field("detail_button_url"), field("close_button_title")).show();
            }
        });
    }
}
