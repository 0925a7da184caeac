/*
 * Post-login preparation run on a worker thread. After a short pause it posts the preparing
 * dialog, runs AppSessionManager's service, IM, sync and location steps in a fixed order, then
 * posts PrepareDataFinishTask to the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;

public class PrepareDataTask implements Runnable {
    public final Activity activity;
    public final String selectedBar;
    public final String openUrl;

    /**
     * selectedBar and openUrl are read by PrepareDataFinishTask to choose between notifying
     * web-view listeners and opening the main screen.
     */
    public PrepareDataTask(Activity activity, String selectedBar, String openUrl) {
        this.activity = activity;
        this.selectedBar = selectedBar;
        this.openUrl = openUrl;
    }

    @Override
    public void run() {
        try {
            // The 100 ms pause comes before the dialog is posted; an interrupt only prints its
            // stack trace and the task continues.
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (PrepareDataTask.this.activity instanceof BaseActivity) {
                        ((BaseActivity) PrepareDataTask.this.activity).showProgressDialog(R.string.prepare_data, false);
                    } else if (PrepareDataTask.this.activity instanceof FragmentBaseActivity) {
                        ((FragmentBaseActivity) PrepareDataTask.this.activity).showProgressDialog(R.string.prepare_data, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // These run on this worker thread while the dialog shows: legacy service stop, IM login
        // check, call-state instance, friend-sync stop, group sync and pending-task flush.
        AppSessionManager.stopMyServiceLegacy();
        AppSessionManager.checkLoginState();
        AppSessionManager.stopNetMonitor();
        AppSessionManager.stopFriendSync();
        AppSessionManager.syncGroups();
        AppSessionManager.flushPendingTasks();
        try {
            // Login type "0" takes resetSession, and any other type refreshes location. Errors
            // here are printed and the finish task still runs.
            if (!TextUtils.isEmpty(UserSession.getInstance().getAccount())) {
                if ("0".equals(UserSession.getInstance().getLoginType())) {
                    AppSessionManager.resetSession();
                } else {
                    AppSessionManager.refreshLocation(false, false);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Posted after the dialog runnable from this same thread, so it runs after it and after
        // all the steps above have returned.
        this.activity.runOnUiThread(new PrepareDataFinishTask(this));
    }
}
