/*
 * Ties QR scan results to the scan page activity. showLoading and hideLoading show and hide a
 * progress dialog only when the activity is a BaseActivity or FragmentBaseActivity, and do nothing
 * for any other activity. LoginTask runs the scan login on its own thread, hides the dialog, shows
 * a toast with the outcome, then finishes the activity on the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;

/**
 * 扫码结果处理基类: 持有扫码页, 加载框, 扫码登录任务.
 */
public class BaseScanHandler {
    public Activity activity;

    public BaseScanHandler(Activity activity) {
        this.activity = activity;
    }

    public void showLoading() {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showProgressDialog(R.string.wait, false);
        } else if (activity instanceof FragmentBaseActivity) {
            ((FragmentBaseActivity) activity).showProgressDialog(R.string.wait, false);
        }
    }

    public void hideLoading() {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideProgressDialog();
        } else if (activity instanceof FragmentBaseActivity) {
            ((FragmentBaseActivity) activity).hideProgressDialog();
        }
    }

    /**
     * 扫码登录: 用当前账号确认二维码 (qrcode_login), 结果提示后关闭扫码页.
     */
    public class LoginTask extends Thread {
        /**
         * Must be set before start(), because run passes it unchanged to scanLogin.
         */
        public String qrcodeId;

        @Override
        public void run() {
            final ApiResult result = new AccountApi(activity).scanLogin(qrcodeId);
            hideLoading();
            // On failure the server message is shown, or the generic fail text when that message
            // is empty.
            final String msg = result.isSuccess() ? activity.getString(R.string.login_scan_success)
                    : (TextUtils.isEmpty(result.getMessage()) ? activity.getString(R.string.fail) : result.getMessage());
            AppSessionManager.showToastOnUi(msg);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The scan page closes whether the login succeeded or failed.
                    activity.finish();
                }
            });
        }
    }
}
