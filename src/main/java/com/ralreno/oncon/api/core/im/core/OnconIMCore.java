/*
 * Central entry point of the IM core, held as a lazily created singleton. init must run first: it
 * stores the Context, loads IMConfig, initializes each manager in turn and registers a receiver
 * for app block-state changes. Login, logout, heartbeat and all send calls then delegate to
 * ConnectionManager, MsgSender, MsgManager and IMDataDB. Background work runs on two executors
 * that logout shuts down and that execBThread and execFThread rebuild on the next submit.
 * Send-error retry threads are tracked by message id so they can be interrupted later.
 */
package com.ralreno.oncon.api.core.im.core;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.data.Constants;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.data.MD5;
import com.ralreno.oncon.api.core.im.listener.IMLoginListener;
import com.ralreno.oncon.api.core.im.listener.IMLogoutListener;
import com.ralreno.oncon.api.core.im.manager.ChatSettingManager;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.GroupManager;
import com.ralreno.oncon.api.core.im.manager.IntercomManager;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;
import com.ralreno.oncon.api.core.im.manager.MsgManager;
import com.ralreno.oncon.api.core.im.manager.MsgSender;
import com.ralreno.oncon.api.core.im.receiver.AppBlockStateChangedReceiver;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class OnconIMCore {

    /**
     * Thread count of the fixed pool threadPoolB; also used when that pool is rebuilt.
     */
    public static final int POOL_CAPACITY = 10;//线程池容量

    /**
     * Maps a message id to its send-error thread; synchronized because threads are added, looked
     * up and removed from different threads.
     */
    public Map<String, Thread> sendErrThreads = Collections.synchronizedMap(new HashMap<String, Thread>());

    /**
     * Lock used only by getInstance for the second null check.
     */
    public static final Object obj = new Object();

    public Context mContext = null;

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    public static volatile OnconIMCore instance;

    public boolean hasInit = false;

    /**
     * Fixed pool with 10 threads; extra tasks wait in its queue rather than starting new threads.
     */
    public ExecutorService threadPoolB = Executors.newFixedThreadPool(POOL_CAPACITY);

    /**
     * Cached pool that starts a new thread whenever none is idle, so tasks here never wait for a
     * free thread.
     */
    public ExecutorService threadPoolF = Executors.newCachedThreadPool();

    public AppBlockStateChangedReceiver appBlockStateChangedReceiver;

    public static OnconIMCore getInstance() {
        if (instance == null) {
            synchronized (obj) {
                if (instance == null) {
                    instance = new OnconIMCore();
                }
            }
        }
        return instance;
    }

    public void clear() {
        mContext = null;
    }

    /**
     * After logout has shut the pool down, submit throws RejectedExecutionException; the pool is
     * then replaced with a fresh 10-thread pool and the task is submitted again, so callers never
     * see the rejection.
     */
    public void execBThread(Runnable thread) {
        try {
            this.threadPoolB.submit(thread);
        } catch (RejectedExecutionException e) {
            // shutdownNow also interrupts any tasks still running on the old pool before it is
            // dropped.
            this.threadPoolB.shutdownNow();
            this.threadPoolB = Executors.newFixedThreadPool(POOL_CAPACITY);
            this.threadPoolB.submit(thread);
        }
    }

    public void execFThread(Runnable thread) {
        try {
            this.threadPoolF.submit(thread);
        } catch (RejectedExecutionException e) {
            this.threadPoolF.shutdownNow();
            this.threadPoolF = Executors.newCachedThreadPool();
            this.threadPoolF.submit(thread);
        }
    }

    /**
     * The thread is put in the map before it starts, so termSendErrThread can find it from the
     * moment it runs; a repeated id replaces the map entry, and the earlier thread keeps running
     * but can no longer be reached by id.
     */
    public void execSendErrThread(String id, Runnable thread) {
        try {
            Thread t = new Thread(thread);
            sendErrThreads.put(id, t);
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeSendErrThread(String id) {
        sendErrThreads.remove(id);
    }

    /**
     * Interrupts and unregisters the thread only when one is mapped to msgId and it is not already
     * flagged as interrupted; in every other case the map is left as it is.
     */
    public void termSendErrThread(String msgId, SIXmppMessage.SendStatus status) {
        try {
            Thread t = sendErrThreads.get(msgId);
            System.out.println(msgId + "  send err thread interrupted 1 status:" + status);
            if (t != null && !t.isInterrupted()) {
                System.out.println(msgId + "  send err thread interrupted 2 status:" + status);
                t.interrupt();
                removeSendErrThread(msgId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Context getContext() {
        return mContext;
    }


    /**
     * Opens the per-user database with the stored Context before connecting, so init must have run
     * first or mContext is null here.
     */
    public void login(SIXmppAccout account, IMLoginListener listener) {

        IMDataDB.getInstance().init(mContext, account.getUsername());
        ConnectionManager.getInstance().login(account, listener);
    }

    /**
     * Same as the four-argument logout with clearRes set to true.
     */
    public void logout(boolean clearDraft, boolean clearThirdIM, IMLogoutListener listener) {
        logout(true, clearDraft, clearThirdIM, listener);
    }

    /**
     * The pools are shut down here and rebuilt only on the next execBThread or execFThread call;
     * any exception from the shutdown is swallowed so the connection logout below still runs.
     */
    public void logout(boolean clearRes, boolean clearDraft, boolean clearThirdIM, IMLogoutListener listener) {
        try {
            this.threadPoolB.shutdownNow();
            this.threadPoolF.shutdownNow();
            ListenerManager.getInstance().clear();
        } catch (Exception e) {

        }
        ConnectionManager.getInstance().logout(clearRes, listener);
        // Third-party IM data is cleared only when clearDraft is set; clearThirdIM is passed
        // through to ThirdIMCore.clear.
        if (clearDraft) {
            ThirdIMCore.clear(mContext, clearThirdIM);
        }

        unregisterBlockStateReceiver();
    }

    /**
     * Clearing the field after unregistering makes repeated calls harmless, since
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    private void unregisterBlockStateReceiver() {
        if (appBlockStateChangedReceiver != null && mContext != null) {
            mContext.unregisterReceiver(appBlockStateChangedReceiver);
            appBlockStateChangedReceiver = null;
        }
    }

    /**
     * loadConfig may throw RuntimeException here, before any manager is initialized and before
     * hasInit becomes true. Each call unregisters the receiver of an earlier call and registers a
     * new one.
     */
    public void init(Context context) {
        unregisterBlockStateReceiver();
        this.mContext = context;
        //loadConfig
        IMConfig.getInstance().loadConfig(this.mContext);
        // Log tag becomes the package name, set once the config has loaded.
        Constants.LOG_TAG = mContext.getPackageName();
        //ConnectionManager初始化
        ConnectionManager.getInstance().init(context);
        //MsgManager初始化
        MsgManager.getInstance().init(context);
        //MsgSender初始化
        MsgSender.getInstance().init(context);
        //GroupManager初始化
        GroupManager.getInstance().init(context);
        IntercomManager.getInstance().init(context);
        UserNetInfo.getInstance().init(context);
        ChatSettingManager.getInstance().init(context);
        //监听应用通知屏蔽状态变化
        appBlockStateChangedReceiver = new AppBlockStateChangedReceiver();
        IntentFilter filter = new IntentFilter();
        // Android broadcasts this action when the user blocks or unblocks the app's notifications.
        filter.addAction("android.app.action.APP_BLOCK_STATE_CHANGED");
        context.registerReceiver(appBlockStateChangedReceiver, filter);

        // Set only after every step above has completed, so an exception during init leaves it
        // false.
        this.hasInit = true;
    }

    public boolean hasInit() {
        return this.hasInit;
    }

    public SIXmppMessage sendTextMessage(String toUserId, String msgBody, SIXmppThreadInfo.Type chatType, SIXmppMessage callbackMsg) {
        return MsgSender.getInstance().sendTextMessage(toUserId, msgBody, chatType, true, callbackMsg);
    }

    /**
     * Differs from sendTextMessage only in passing false instead of true as the fourth argument.
     */
    public SIXmppMessage sendTextMessageNoDB(String toUserId, String msgBody, SIXmppThreadInfo.Type chatType, SIXmppMessage callbackMsg) {
        return MsgSender.getInstance().sendTextMessage(toUserId, msgBody, chatType, false, callbackMsg);
    }

    public SIXmppMessage sendAudioMessage(String toUserId, String path, SIXmppThreadInfo.Type chatType) {
        return MsgSender.getInstance().sendAudioMessage(toUserId, path, chatType);
    }

    public SIXmppMessage sendFileMessage(String toUserId, String path, SIXmppThreadInfo.Type chatType) {
        return MsgSender.getInstance().sendFileMessage(toUserId, path, chatType);
    }

    public SIXmppMessage sendImageMessage(String toUserId, String path, boolean original, SIXmppThreadInfo.Type chatType) {
        return MsgSender.getInstance().sendImageMessage(toUserId, path, original, chatType);
    }

    public SIXmppMessage sendSnapPicMessage(String toUserId, String path, int timeLen, SIXmppThreadInfo.Type chatType) {
        return MsgSender.getInstance().sendSnapPicMessage(toUserId, path, timeLen, chatType);
    }

    public SIXmppMessage sendPublicAccountNameCardMessage(String toUserId, String content, String contentJson, SIXmppThreadInfo.Type chatType) {
        return MsgSender.getInstance().sendPublicAccountNameCardMessage(toUserId, content, contentJson, chatType);
    }

    public SIXmppMessage sendMusicMessage(String toUserId, String qq, String songName, String singerName, String content, String trackurl, String musicpic, SIXmppThreadInfo.Type chatType) {
        return MsgSender.getInstance().sendMusicMessage(toUserId, qq, songName, singerName, content, trackurl, musicpic, chatType);
    }

    public SIXmppMessage sendVideoMessage(String toUserId, String path, String ext, SIXmppThreadInfo.Type chatType) {
        return MsgSender.getInstance().sendVideoMessage(toUserId, path, ext, chatType);
    }

    /**
     * The delegated call takes chatType before ext, the reverse of this method's parameter order.
     */
    public SIXmppMessage sendDynExpMessage(String toUserId, String path, String ext, SIXmppThreadInfo.Type chatType) {
        return MsgSender.getInstance().sendDynExpMessage(toUserId, path, chatType, ext);
    }

    public SIXmppMessage sendTalkPicMessage(String toUserId, String path, String ext, SIXmppThreadInfo.Type chatType) {
        return MsgSender.getInstance().sendTalkPicMessage(toUserId, path, ext, chatType);
    }

    public SIXmppMessage sendLinkMessage(String toUserId, SIXmppMessage.LinkMsgType type, String testImg, String title, String content, String appleUrl, String androidUrl, String thumbUrl, String source, SIXmppThreadInfo.Type chatType) {
        return MsgSender.getInstance().sendLinkMessage(toUserId, type, testImg, title, content, appleUrl, androidUrl, thumbUrl, source, chatType);
    }

    public SIXmppMessage sendImageTextMessage(String toUserId, String title, String urlText, String imageUrl, String jumpUrl, String jsonZip, String source, SIXmppThreadInfo.Type chatType) {
        return MsgSender.getInstance().sendImageTextMessage(toUserId, title, urlText, imageUrl, jumpUrl, jsonZip, source, chatType);
    }

    public SIXmppMessage sendLocMessage(String toUserId, String content, String lon, String lat, String userImage, String title, String address, SIXmppThreadInfo.Type chatType) {
        return MsgSender.getInstance().sendLocMessage(toUserId, content, lon, lat, userImage, title, address, chatType);
    }

    public SIXmppMessage sendLocMessageNoDB(String toUserId, String content, String lon, String lat, String userImage, SIXmppThreadInfo.Type chatType) {
        return MsgSender.getInstance().sendLocMessageNoDB(toUserId, content, lon, lat, userImage, chatType);
    }

    public void syncMsg(SIXmppMessage msg, SIXmppThreadInfo.Type type,boolean isSync) {
        MsgManager.getInstance().syncMsg(msg, type,isSync);
    }

    /**
     * Returns 0 when there is no context, ConnectionManager is not initialized, no user is logged
     * in, or nothing has been stored yet for this user.
     */
    public long getFreshAllGroupMembersTime() {

        long result = 0;

        if (mContext == null
                || !ConnectionManager.hasInit()
                || TextUtils.isEmpty(ConnectionManager.getInstance().getUsername())) {

            return result;
        }

        // Both the preference file name and the key are hex MD5 digests, built the same way as in
        // setFreshAllGroupMembersTime; if the two derivations differ, the getter stops finding the
        // setter's value.
        String prefFileName = MD5.bytes2hex(MD5.md5("oncon_im_core".getBytes()));

        SharedPreferences pref = mContext.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);

        // One key per user: for username "alice" the plain key is "FreshAllGroupMembersTime_alice"
        // before hashing, so each account keeps its own timestamp.
        String keyName = "FreshAllGroupMembersTime" + "_" + ConnectionManager.getInstance().getUsername();
        String key = MD5.bytes2hex(MD5.md5(keyName.getBytes()));

        result = pref.getLong(key, 0);

        return result;
    }

    /**
     * Stores the current time in milliseconds under the per-user key; apply writes to disk
     * asynchronously, and any failure is printed and swallowed.
     */
    public void setFreshAllGroupMembersTime() {
        try {
            if (mContext == null
                    || !ConnectionManager.hasInit()
                    || TextUtils.isEmpty(ConnectionManager.getInstance().getUsername())) {

                return;
            }

            String prefFileName = MD5.bytes2hex(MD5.md5("oncon_im_core".getBytes()));

            SharedPreferences pref = mContext.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);

            String keyName = "FreshAllGroupMembersTime" + "_" + ConnectionManager.getInstance().getUsername();
            String key = MD5.bytes2hex(MD5.md5(keyName.getBytes()));
            pref.edit().putLong(key, System.currentTimeMillis()).apply();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void startHeartBeat(SIXmppAccout account) {
        IMDataDB.getInstance().init(mContext, account.getUsername());
        ConnectionManager.getInstance().startHeartBeat(account);
    }

    /**
     * The account is used only to open the per-user database; ConnectionManager wakes the
     * heartbeat without it.
     */
    public void wakeupHeartBeat(SIXmppAccout account) {
        IMDataDB.getInstance().init(mContext, account.getUsername());
        ConnectionManager.getInstance().wakeupHeartBeat();
    }
}
