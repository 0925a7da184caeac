/*
 * Finds the current process name. On API 28 and up it comes from Application; below that it is
 * found by matching this process id among the running app processes, falling back to the package
 * name.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

/**
 * 当前进程名.
 */
public class ProcessUtil {

    public static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // Reached when the service or its list is unavailable, or when no entry matches this pid.
        return context.getPackageName();
    }
}
