// Stand-in for Huawei HMS Core push (com.huawei.hms.push.HmsMessaging), which no registry serves.
// The auto-init flag is kept; turning push on fails because there is no HMS Core service.
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hms.common.ApiException;

import com.huawei.hmf.tasks.Task;

public class HmsMessaging {

    private static HmsMessaging instance;
    private boolean autoInitEnabled;

    public static synchronized HmsMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new HmsMessaging();
        }
        return instance;
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }

    public Task<Void> turnOnPush() {
        return Task.failed(new ApiException("HMS Core is not available"));
    }
}
