/*
 * Picks one vendor push channel for the device and reports its push token to the server, together
 * with the signed-in user name. The channels are Firebase from config, Huawei/Honor, Xiaomi, OPPO
 * or vivo. init tries the channels in a fixed priority and either reports at once or registers a
 * callback that reports later. Every report goes through callReportTerminalInfo, which shares
 * static state across threads: userName, the last reported Other_Appid/Other_Token pair,
 * reportTokenTime and the isReporting flag. clear walks the same priority to tear the channel down
 * and can send a synchronous unregister. Click payloads are parsed and fanned out to the
 * registered ThirdPushListeners.
 */
package com.ralreno.oncon.api.core.im.core;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.listener.ThirdPushListener;
import com.ralreno.oncon.api.core.im.network.NetInterface;
import com.ralreno.oncon.api.huawei.push.HuaweiPushManager;
import com.ralreno.oncon.api.oppo.push.OppoPushDealer;
import com.ralreno.oncon.api.vivo.push.VivoPushDealer;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;


public class ThirdIMCore {

    /**
     * Listeners told about push clicks; notifyThirdPushClicked iterates a copy, so the list may
     * change during a callback.
     */
    public static ArrayList<ThirdPushListener> mThirdPushListeners = new ArrayList<>();

    public static String OPPO_TOKEN = "";

    public static String MI_TOKEN = "";

    public static String VIVO_TOKEN = "";

    public static String HW_TOKEN = "";

    /**
     * Appid of the last reported pair; set after each report that passes the duplicate check, and
     * cleared by an unregister.
     */
    public static String Other_Appid = "";

    public static String Other_Token = "";

    public static String userName = "";

    /**
     * Time of the last successful register report, used for the one-second duplicate window; a
     * successful unregister resets it to 0.
     */
    public static long reportTokenTime = 0;

    public static AtomicBoolean isReporting = new AtomicBoolean(false);

    public static void init(Context context, String username) {
        // Set before any branch runs because callReportTerminalInfo returns early while userName
        // is empty.
        ThirdIMCore.userName = username;
        // Initialises the network info singleton once, with the application context.
        if (UserNetInfo.context == null) {
            UserNetInfo.getInstance().init(context.getApplicationContext());
        }
        try {
            // Branch order is priority: only the first matching channel is set up. Firebase
            // reports straight away because its id and token already come from config.
            if (IMConfig.USE_GOOGLE_FIREBASE && !TextUtils.isEmpty(IMConfig.USE_GOOGLE_FIREBASE_TOKEN)
                    && !TextUtils.isEmpty(IMConfig.USE_GOOGLE_FIREBASE_ID)) {
                //使用第三方的FCM推送
                registerToken(context, IMConfig.USE_GOOGLE_FIREBASE_ID, IMConfig.USE_GOOGLE_FIREBASE_TOKEN);
            } else if (enableHMS()) {
                HuaweiPushManager huaweiPushManager = new HuaweiPushManager(context);
                // This branch only enables automatic init of the Huawei SDK and does not call
                // registerToken itself.
                huaweiPushManager.setAutoInitEnabled(true);
            } else if (enableMiPush()) {
                // A missing Xiaomi id or key returns from init, so no lower-priority channel is
                // tried.
                if (TextUtils.isEmpty(IMConfig.getInstance().XIAOMI_APPID)
                        || TextUtils.isEmpty(IMConfig.getInstance().XIAOMI_APPKEY)) {
                    return;
                }
                MiPushClient.registerPush(context, IMConfig.getInstance().XIAOMI_APPID, IMConfig.getInstance().XIAOMI_APPKEY);
                // Installs a logger whose methods are all empty, so Xiaomi SDK log lines are
                // dropped.
                Logger.setLogger(context, new LoggerInterface() {
                    @Override
                    public void log(String s) {
                    }

                    @Override
                    public void log(String s, Throwable throwable) {
                    }

                    @Override
                    public void setTag(String s) {
                    }
                });
            } else if (!TextUtils.isEmpty(IMConfig.getInstance().OPPO_APPID)
                    && OppoPushDealer.getInstance().isEnabled(context)) {
                // The listener is set before register so the OPPO result reaches it; only a
                // successful registration reports the token.
                OppoPushDealer.getInstance().setThirdPushCoreListener(new ThirdPushCoreListener() {
                    @Override
                    public void onRegistered(boolean success, String s, String s2) {
                        Log.d(success + ";" + s + ";" + s2);
                        if (success) {
                            Log.d(OppoPushDealer.getInstance().getToken());
                            registerToken(context, IMConfig.getInstance().OPPO_APPID, OppoPushDealer.getInstance().getToken());
                        }
                    }
                });
                OppoPushDealer.getInstance().register(context);
            } else if (!TextUtils.isEmpty(IMConfig.getInstance().VIVO_APPID)
                    && VivoPushDealer.getInstance().isEnabled(context)) {
                // Same pattern as OPPO: the callback reports the vivo token only when registration
                // succeeds.
                VivoPushDealer.getInstance().setThirdPushCoreListener(new ThirdPushCoreListener() {
                    @Override
                    public void onRegistered(boolean success, String code, String s2) {
                        Log.d("success: " + success + " code: " + code + "  s: " + s2);
                        if (success) {
                            registerToken(context, IMConfig.getInstance().VIVO_APPID, VivoPushDealer.getInstance().getToken());
                            Log.d(VivoPushDealer.getInstance().getToken());
                        }
                    }
                });
                VivoPushDealer.getInstance().register();
            } else if (!TextUtils.isEmpty(IMConfig.getInstance().ONCON_APPID)) {
                // With no vendor channel, an empty appid and token are reported so the server
                // still receives this terminal for the user.
                registerToken(context, "", "");
            }
        } catch (Throwable throwable) {
            // Any Throwable from a vendor SDK is logged here, so init never throws.
            Log.error(throwable);
        }


    }

    public static void addThirdPushListener(ThirdPushListener mThirdPushListener) {
        // Null listeners are ignored; the same listener added twice is stored twice and notified
        // twice.
        if (mThirdPushListeners != null && mThirdPushListener != null) {
            mThirdPushListeners.add(mThirdPushListener);
        }
    }

    public ArrayList<ThirdPushListener> getThirdPushListener() {
        return mThirdPushListeners;
    }

    public static void removeThirdPushListener(ThirdPushListener mThirdPushListener) {
        if (mThirdPushListeners != null && mThirdPushListener != null) {
            // ArrayList.remove drops only the first matching occurrence.
            mThirdPushListeners.remove(mThirdPushListener);
        }
    }

    public static void notifyThirdPushClicked(SIXmppMessage oncon) {
        try {
            ArrayList<ThirdPushListener> listeners = new ArrayList<>();
            listeners.addAll(mThirdPushListeners);
            for (ThirdPushListener listener : listeners) {
                if (listener != null) {
                    listener.onThirdPushClicked(oncon);
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }

    /**
     * Handles a click on a third-party push notification.
     *
     * @param json push payload
     */
    public static void pushClicked(String json) {
        // Turns the JSON payload into a message and hands it to every listener.
        SIXmppMessage oncon = OnconIMMessage.createMsgByThridPush(json);
        notifyThirdPushClicked(oncon);
    }

    public static boolean enableThridPush() {
        // Counts only Huawei/Honor and Xiaomi, not Firebase, OPPO or vivo.
        return enableHMS() || enableMiPush();
    }

    public static boolean enableHMS() {
        // Case-insensitive manufacturer match, so "HUAWEI" and "Honor" both qualify, but only with
        // a non-empty Huawei appid.
        return (Build.MANUFACTURER.equalsIgnoreCase("huawei") || Build.MANUFACTURER.equalsIgnoreCase("honor"))
                && !TextUtils.isEmpty(IMConfig.getInstance().HUAWEI_APPID);
    }

    public static boolean enableMiPush() {
        return Build.MANUFACTURER.equalsIgnoreCase("xiaomi")
                && !TextUtils.isEmpty(IMConfig.getInstance().XIAOMI_APPID);
    }

    public static void registerToken(Context context) {
        // Re-sends the last reported appid/token pair.
        registerToken(context, Other_Appid, Other_Token);
    }

    public static void registerToken(Context context, String appid, String token) {
        // Register runs on a new background thread and returns immediately.
        reportToken(context, appid, token, "register", false);
    }

    public static void unregisterToken(Context context, String appid, String token) {
        // Unregister runs on the caller's thread, so it has finished before the caller continues.
        reportToken(context, appid, token, "unregister", true);
    }

    public static void reportToken(Context context, String otherappid, String othertoken, String handler, boolean runSync) {
        if (runSync) {
            callReportTerminalInfo(context, otherappid, othertoken, handler);
        } else {
            // A fresh thread for each asynchronous report; there is no pool or queue.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    callReportTerminalInfo(context, otherappid, othertoken, handler);
                }
            }).start();
        }
    }

    public static void callReportTerminalInfo(Context context, String otherappid, String othertoken, String action) {
        Log.d(userName + ";" + otherappid + ";" + othertoken);
        // With no user set, for example after an unregister cleared it, nothing is reported.
        if (TextUtils.isEmpty(userName)) {
            return;
        }

        // Only one report runs at a time; a register that arrives while another is in flight is
        // dropped, not queued, while an unregister off the main thread waits for it (on the main
        // thread it is dropped too). The flag is always released in the finally block.
        boolean acquired = isReporting.compareAndSet(false, true);
        while (!acquired && "unregister".equals(action) && Looper.myLooper() != Looper.getMainLooper()) {
            // Polls every 20 ms until the running report releases the flag.
            SystemClock.sleep(20);
            acquired = isReporting.compareAndSet(false, true);
        }
        if (acquired) {
            try {
                try {
                    long currTime = System.currentTimeMillis();
                    Log.d(currTime + ";" + reportTokenTime);
                    // Drops a repeat register of the same pair within one second. Example: the
                    // last success was at 4500 and the same pair arrives at 5000; 500 < 1000, so
                    // it returns with no network call. The finally block still clears the flag.
                    if ("register".equals(action) && (currTime - reportTokenTime) < 1000l
                            && TextUtils.equals(Other_Appid, otherappid)
                            && TextUtils.equals(Other_Token, othertoken)) {
                        return;
                    }
                    String result = new NetInterface(context).report_terminal_info(IMConfig.getInstance().ONCON_APPID,
                            userName, otherappid, othertoken, userName, action).getStatus();
                    // Status "0" is the only result that updates reportTokenTime.
                    if ("0".equals(result)) {
                        reportTokenTime = "unregister".equals(action) ? 0l : System.currentTimeMillis();
                    }
                } catch (Throwable throwable) {
                    Log.error(throwable);
                }
                // Runs whether or not the network call succeeded, so the stored pair tracks the
                // last attempt, not the last success.
                Other_Appid = "unregister".equals(action) ? "" : otherappid;
                Other_Token = "unregister".equals(action) ? "" : othertoken;
                if ("unregister".equals(action)) {
                    // Further reports are skipped until init sets a user again.
                    userName = "";
                }
            } catch (Throwable throwable) {
                Log.error(throwable);
            } finally {
                isReporting.set(false);
            }
        }
    }

    /**
     * Mirrors init's channel priority. With bReport false, the SDK is torn down locally without
     * telling the server. The token sent in an unregister is the last reported Other_Token. When
     * no branch matches, as in the ONCON-only case, nothing is done.
     */
    public static void clear(Context context, boolean bReport) {
        try {
            if (IMConfig.USE_GOOGLE_FIREBASE && !TextUtils.isEmpty(IMConfig.USE_GOOGLE_FIREBASE_TOKEN)
                    && !TextUtils.isEmpty(IMConfig.USE_GOOGLE_FIREBASE_ID)) {
                //使用第三方的FCM推送
                if (bReport) unregisterToken(context, IMConfig.USE_GOOGLE_FIREBASE_ID, Other_Token);
            } else if (enableHMS()) {
                HuaweiPushManager huaweiPushManager = new HuaweiPushManager(context);
                // Deletes the Huawei token before turning auto init off, so the SDK does not
                // regenerate one.
                huaweiPushManager.deleteToken();
                huaweiPushManager.setAutoInitEnabled(false);
                if (bReport) unregisterToken(context, IMConfig.getInstance().HUAWEI_APPID, Other_Token);
            } else if (enableMiPush()) {
                MiPushClient.unregisterPush(context);
                if (bReport) unregisterToken(context, IMConfig.getInstance().XIAOMI_APPID, Other_Token);
            } else if (!TextUtils.isEmpty(IMConfig.getInstance().OPPO_APPID)
                    && OppoPushDealer.getInstance().isEnabled(context)) {
                OppoPushDealer.getInstance().unregister();
                if (bReport) unregisterToken(context, IMConfig.getInstance().OPPO_APPID, Other_Token);
            } else if (!TextUtils.isEmpty(IMConfig.getInstance().VIVO_APPID)
                    && VivoPushDealer.getInstance().isEnabled(context)) {
                VivoPushDealer.getInstance().unregister();
                if (bReport) unregisterToken(context, IMConfig.getInstance().VIVO_APPID, Other_Token);
            }
        } catch (Throwable throwable) {
            Log.error(throwable);
        } finally {
            isReporting.set(false);
        }
    }

    /**
     * Registration callback used by the OPPO and vivo dealers: a success flag plus two vendor
     * strings that are logged only.
     */
    public interface ThirdPushCoreListener {
        void onRegistered(boolean success, String s, String s2);
    }

}
