/*
 * Wraps Huawei HMS push for one Context: it toggles automatic push initialisation and fetches or
 * deletes the push token for the configured HUAWEI_APPID under the "HCM" scope. getToken and
 * deleteToken each start a new thread, so the synchronous HmsInstanceId calls run off the caller's
 * thread. The two are not ordered against each other. A non-empty token is handed to
 * ThirdIMCore.registerToken and then push is turned on; failures are only logged.
 */
package com.ralreno.oncon.api.huawei.push;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.core.ThirdIMCore;


public class HuaweiPushManager {
    /**
     * Shared by every HMS call and by registerToken; the background threads read it when they run,
     * not when they are started.
     */
    public Context context;

    public HuaweiPushManager(Context context) {
        this.context = context;
    }

    /**
     * Both branches pass the flag straight through, the same as setAutoInitEnabled(isEnable).
     */
    public void setAutoInitEnabled(boolean isEnable) {
        if(isEnable) {
            HmsMessaging.getInstance(this.context).setAutoInitEnabled(true);
        }else {
            HmsMessaging.getInstance(this.context).setAutoInitEnabled(false);
        }
    }

    public void getToken() {
        new Thread(){
            @Override
            public void run() {
                try {
                    String appId = IMConfig.getInstance().HUAWEI_APPID;
                    String token = HmsInstanceId.getInstance(HuaweiPushManager.this.context).getToken(appId, "HCM");
                    Log.d("get token: "+token);
                    // A null or empty token skips both registration and turnOnPush; nothing here
                    // retries.
                    if(!TextUtils.isEmpty(token)) {
                        // Registration is issued before turnOnPush, and turnOnPush is requested
                        // without checking the registration outcome.
                        ThirdIMCore.registerToken(HuaweiPushManager.this.context, IMConfig.getInstance().HUAWEI_APPID, token);
                        // turnOnPush
                        HmsMessaging.getInstance(HuaweiPushManager.this.context).turnOnPush()
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        // The turnOnPush result is only logged; no state changes
                                        // on failure.
                                        if (task.isSuccessful()) {
                                            Log.info("turnOnPush Complete");
                                        } else {
                                            Log.error("turnOnPush failed: ret=" + task.getException().getMessage());
                                        }
                                    }
                                });
                    }

                } catch (ApiException e) {
                    // Only ApiException is caught here; the error is logged and the thread ends
                    // without retrying.
                    Log.error("get token failed, " + e);
                }
            }
        }.start();
    }

    public void deleteToken() {
        new Thread(){
            @Override
            public void run() {
                try {
                    String appId = IMConfig.getInstance().HUAWEI_APPID;
                    // Uses the same appId and scope as getToken, so it removes the token that
                    // getToken obtained.
                    HmsInstanceId.getInstance(HuaweiPushManager.this.context).deleteToken(appId, "HCM");
                    Log.d("token deleted successfully");
                }
                catch (ApiException e) {
                    Log.error("deleteToken failed." + e);
                }
            }
        }.start();
    }

}
