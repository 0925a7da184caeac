/*
 * Runs on the UI thread after PrepareDataTask's background steps. It hides the preparing dialog,
 * then either notifies registered web-view listeners or reopens the main screen, and finishes the
 * prepared activity in either case.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据准备完成后的界面跳转执行器
 */
public class PrepareDataFinishTask implements Runnable {
    /**
     * Supplies the activity, selected bar and URL this step reads.
     */
    public final PrepareDataTask task;

    public PrepareDataFinishTask(PrepareDataTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            if (task.activity instanceof BaseActivity) {
                ((BaseActivity) task.activity).hideProgressDialog();
            } else if (task.activity instanceof FragmentBaseActivity) {
                ((FragmentBaseActivity) task.activity).hideProgressDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Listeners are notified only when the popup is not disabled and neither selectedBar nor
        // openUrl is set; each listener's error is logged so the rest still run. Otherwise the
        // activity's class is removed from the stack and the main screen opens with the nav extras
        // forwarded.
        if (!ConfigConstants.WEBVIEW_POPUP_DISABLED && TextUtils.isEmpty(task.selectedBar) && TextUtils.isEmpty(task.openUrl)) {
            try {
                List webViewListeners = new ArrayList<>();
                webViewListeners.addAll(MyApplication.getInstance().getListeners("LISTENER_WEBVIEW"));
                for (WebViewListener listener : (List<WebViewListener>) webViewListeners) {
                    if (listener != null) {
                        try {
                            listener.onOpenWebView();
                        } catch (Exception e2) {
                            Log.error(ConfigConstants.LOG_TAG, e2.getMessage(), e2);
                        }
                    }
                }
            } catch (Exception e3) {
                Log.error(ConfigConstants.LOG_TAG, e3.getMessage(), e3);
            }
        } else {
            MyApplication.getInstance().activityStack.removeActivity(task.activity.getClass());
            Intent intent = AppSessionManager.buildMainIntent((Context) task.activity);
            AppSessionManager.forwardNavExtras(task.activity, intent, task.selectedBar, task.openUrl);
            task.activity.startActivity(intent);
        }
        // Finishing happens after either branch, even if hiding the dialog failed.
        task.activity.finish();
    }
}
