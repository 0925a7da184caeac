/*
 * Turns ApiResults into short toasts on an activity and saves the global quiet-hours setting off
 * the main thread. Once onDestroy sets its flag, no toast or listener callback is delivered.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.ChatNodisturb;
import com.ralreno.oncon.api.SIXmppThreadInfo;

/**
 * Shows "label + success/fail (+ server message)" toasts for ApiResults, and saves the global
 * no-disturb setting in the background with such a toast.
 */
public class ResultToaster {

    public Activity activity;
    public boolean destroyed = false;

    public ResultToaster(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null result counts as a failure. For a failure whose message is "timeout", the toast reads
     * the label, a space, the fail string, then ":timeout".
     */
    public void toastResult(String label, ApiResult result) {
        if (activity == null || destroyed) {
            return;
        }
        String text;
        if (result != null && result.isSuccess()) {
            text = label + " " + activity.getString(R.string.success);
        } else {
            text = label + " " + activity.getString(R.string.fail);
            if (result != null && !TextUtils.isEmpty(result.getMessage())) {
                text += ":" + result.getMessage();
            }
        }
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Saves the global quiet hours through ImData (HTTP, then the IM database). Switched off,
     * the setting is sent with nodisturb "0".
     */
    public void setNoDisturb(final boolean on, final String startTime, final String endTime,
                             final PwdExpiredListener listener) {
        new AsyncTask<String, Integer, ApiResult>() {
            @Override
            protected ApiResult doInBackground(String... params) {
                try {
                    // The empty id and type ALL describe the global setting, and the start and end
                    // times are sent even when it is switched off.
                    ChatNodisturb setting = new ChatNodisturb("", SIXmppThreadInfo.Type.ALL, startTime, endTime);
                    setting.nodisturb = on ? "1" : "0";
                    return ImData.getInstance().setNodisturb(setting);
                } catch (Exception e) {
                    e.printStackTrace();
                    ApiResult result = new ApiResult();
                    result.setStatus("1");
                    return result;
                }
            }

            @Override
            protected void onPostExecute(ApiResult result) {
                // Runs on the main thread after the save; toastResult skips the toast once
                // destroyed, and the listener is guarded the same way.
                toastResult(activity.getString(R.string.setting), result);
                if (listener != null && !destroyed) {
                    listener.onResult(result);
                }
            }
        }.execute();
    }

    public void onDestroy() {
        destroyed = true;
    }
}
