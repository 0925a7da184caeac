/*
 * Runs the IM network-info setup and the statistics setup at most once per process, under the
 * class lock. The flag is set before either call, so a setup that throws is not retried.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.api.core.im.core.UserNetInfo;

/**
 * 核心初始化 (只做一次): 统计与 IM 网络信息.
 */
public class CoreInitHelper {
    private static boolean initialized = false;

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        UserNetInfo.getInstance().init(context);
        StatisticsUtil.init(context);
    }
}
