/*
 * Runs post-login setup as one fixed sequence of AppSessionManager calls, then picks a session
 * reset or a location refresh for a non-empty account; any Throwable is logged, skipping the
 * remaining steps.
 */
package unnamed;

import android.text.TextUtils;

import com.ralreno.core.util.Log;

/**
 * 登录成功后的准备工作 (在工作线程上执行): IM 登录、群同步、待办任务、位置刷新.
 */
public class AccountManager {

    public static void onLoginSuccess() {
        try {
            AppSessionManager.stopMyServiceLegacy();
            AppSessionManager.checkLoginState();
            AppSessionManager.syncGroups();
            AppSessionManager.flushPendingTasks();
            // Without an account, neither branch runs.
            if (!TextUtils.isEmpty(UserSession.getInstance().getAccount())) {
                if ("0".equals(UserSession.getInstance().getLoginType())) {
                    AppSessionManager.resetSession();
                } else {
                    AppSessionManager.refreshLocation(false, false);
                }
            }
        } catch (Throwable t) {
            Log.error(ConfigConstants.LOG_TAG, t.getMessage(), t);
        }
    }
}
