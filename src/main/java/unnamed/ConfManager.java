/*
 * Keeps the app's video conference state and turns server pushes into events. A single shared
 * instance caches a list of conferences, guarded by `lock`. Static fields hold the conference the
 * user is in and when they joined it. The handle* methods read key/value maps, update a cached
 * conference and report each change to listeners registered under "LISTENER_IM_CONF_LIVE". An
 * incoming invite leads to a notification, ringing, a timeout timer and the incoming screen.
 * endIncomingConf sends a status reply and undoes all four.
 */
package unnamed;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.manager.MsgSender;
import com.ralreno.oncon.app.conf.VideoConfFGService;
import com.ralreno.oncon.app.sip.ui.IncomingConfActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.CurrentData;
import com.ralreno.oncon.data.HeadBitmapData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.linphone.compatibility.Compatibility;
import org.linphone.core.Call;
import org.linphone.notifications.Notifiable;

public class ConfManager {
    public static final int maxRetry = 3;
    /**
     * Shared monitor for the cached conference list, for creating the singleton in getInstance,
     * and for the once-per-10-seconds talker switch in handleTalkingMem.
     */
    public static final Object lock = new Object();
    public static volatile ConfManager instance;
    public static final String serviceOp = "Service_Op";
    public static final String screenShareStartAction = "Service_Op_ScreenShare_Start";
    public static final String screenShareStopAction = "Service_Op_ScreenShare_Stop";
    /**
     * The conference the user is in, or null. setCurrentConf and clearCurrentConf set it together
     * with startTime. It is volatile so other threads see changes without locking.
     */
    public static volatile ConfInfo currentConf = null;
    public static volatile long startTime = 0;
    /**
     * Read from the saved settings once, when the singleton is built. After that setMicOn updates
     * this field and the saved setting together.
     */
    public boolean micOn = MyApplication.getInstance().settings.isConfMicOpen();
    /**
     * Holds at most one pending incoming-conference timeout, guarded by the class monitor through
     * scheduleConfTimeout and cancelTimers.
     */
    public static Timer timer = null;
    public static TimerTask timerTask = null;
    public int retryCount = 0;
    /**
     * Cached conferences keyed by their id. Every read and write goes through `lock`.
     * refreshConfList may replace the whole contents.
     */
    public ArrayList<ConfInfo> confList = new ArrayList();
    public ConfHttpApi confHttpApi;
    /**
     * Started by startPolling. Each thread runs a single refreshConfList(false) and then ends.
     */
    public Thread pollThread = null;
    public ConfManager() {
        confHttpApi = new ConfHttpApi(MyApplication.getInstance());
    }


    /**
     * A null listener is ignored and registry errors are swallowed, so removing a listener never
     * throws. Uses the same registry key as addScreenShareListener and notifyMediaProjection.
     */
    public static void removeScreenShareListener(ScreenShareListener hl) {
        if (hl == null) {
            return;
        }

        try {
            MyApplication.getInstance().removeListener("LISTENER_Conf_Screen_Op", hl);
        } catch (Exception e) {

        }
    }

    /**
     * Runs on a new background thread so network and messaging work never blocks the caller. The
     * server reply decides whether an IM status message is also sent. Any failure is only logged.
     */
    public static void sendConfStatusMessage(final String uid, final String callType, final String confId, final String filter, final String mobile) {
        (new Thread() {
            public void run() {
                try {
                    ConfHttpApi confHttpApi = new ConfHttpApi(MyApplication.getInstance());
                    // The flag sent to the server is "1" only for an accepted invite and "0" for
                    // every other status, such as busy or overtime.
                    String muteAudio = "0";
                    if (SIXmppMessage.CallStatus_conf_Accept.equals(callType)) {
                        muteAudio = "1";
                    }

                    ApiResult result = confHttpApi.replyConfInvite(filter, mobile, muteAudio);
                    // "SEND_MSG" is the default, so a failed request or a non-string reply still
                    // sends the IM message. Any other string returned by the server suppresses it.
                    String res = "SEND_MSG";
                    if (result.isSuccess() && result.getData() instanceof String) {
                        res = (String) result.getData();
                    }
                    if (TextUtils.equals(res, "SEND_MSG")) {
                        String toMobile = uid;

                        SIXmppMessage message = MsgSender.getInstance().send179Message(toMobile, toMobile, UserSession.getInstance().getMobile(), callType, confId, filter, mobile);
                        if (message != null) {
                            if (SIXmppMessage.NewMsgFlag_Y.equals(message.newMsgFlag)) {

                                MessageNotifier.getInstance().onMessageReceived(toMobile, message, false);
                            }

                            // Accept messages are not stored in the local chat history. Every
                            // other status is stored under the inviter's id.
                            if (!SIXmppMessage.CallStatus_conf_Accept.equals(callType)) {

                                ImData.getInstance().addMessage(toMobile, message);
                            }
                        }
                    }

                } catch (Throwable e) {
                    Log.error(e);
                }

            }
        }).start();
    }


    public static void addScreenShareListener(ScreenShareListener hl) {
        if (hl == null) {
            return;
        }

        try {
            MyApplication.getInstance().addListener("LISTENER_Conf_Screen_Op", hl);
        } catch (Exception e) {

        }
    }

    /**
     * Iterates over a copy of the registered listeners, so a listener that registers or removes
     * itself during the callback does not disturb the loop. One listener throwing ends delivery to
     * the rest, because the catch wraps the whole loop.
     */
    public static void notifyMediaProjection(MediaProjection projection) {
        try {
            ArrayList listeners = new ArrayList();
            listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_Conf_Screen_Op"));
            Iterator screenShareListener = listeners.iterator();

            while (screenShareListener.hasNext()) {
                ScreenShareListener l = (ScreenShareListener) screenShareListener.next();
                if (l != null) {
                    l.onMediaProjection(projection);
                }
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }


    /**
     * Returns true only when SSL is enabled in the config and the url's "ssl" query parameter is
     * exactly "true". Comparison is case-sensitive, so "?ssl=TRUE" gives false. A url that cannot
     * be parsed for query parameters is logged and gives false.
     */
    public static boolean isSslUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        } else if (ConfigConstants.CONF_SSL_ENABLED) {
            try {
                Uri uri = Uri.parse(url);
                String ssl = uri.getQueryParameter("ssl");
                return TextUtils.equals("true", ssl);
            } catch (Throwable e) {
                Log.error(e);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * confId must be of the form "type*room". With "3*88", tmp[0] is "3" and tmp[1] is "88". The
     * cached conference "88" is reset and given the SIP id "3*88". An id without "*" makes tmp[1]
     * throw; the catch logs it and no screen opens.
     */
    public static void enterConf(Context ctx, String confId, ConfInfo conf, boolean isLiving) {
        try {
            String[] tmp = confId.split("\\*");
            ConfManager confManager = getInstance();
            ConfInfo c = confManager.getOrCreateConf(tmp[1]);
            // Reset before copying the caller's preferences, so old state from an earlier session
            // of the same room is cleared first.
            c.reset();
            c.setSipConfId((new StringBuilder()).append(tmp[0]).append("*").append(tmp[1]).toString());
            if (conf != null) {
                c.openMic = conf.openMic;
                c.openCamera = conf.openCamera;
                c.openSpeaker = conf.openSpeaker;
                c.frontCamera = conf.frontCamera;
                c.joinNickname = conf.joinNickname;
                c.videoResolution = conf.videoResolution;
                c.voiceOnly = conf.voiceOnly;
            }

            // Marking the conference as current starts the foreground service and the duration
            // clock before the conference screen opens.
            c.setLiving(isLiving);
            setCurrentConf(ctx, c);
            Intent intent = new Intent(ctx.getString(R.string.action_conf));
            intent.setPackage(ctx.getPackageName());
            // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK. It is needed because ctx may not be an
            // Activity.
            intent.addFlags(268435456);
            intent.putExtra("ROOMID", tmp[1]);

            ctx.startActivity(intent);
        } catch (Throwable e) {
            Log.error(e);
        }

    }

    /**
     * Leading and trailing spaces are ignored, and null counts as empty. Ids starting with "2*" or
     * "3*" count as SIP conference ids; "2*77" is true and "77" is false.
     */
    public static boolean isSipConfId(String id) {
        String tempId = StringUtil2.nullToEmpty(id).trim();
        return tempId.startsWith("2*") || tempId.startsWith("3*");
    }

    /**
     * Double-checked creation. The volatile field lets the first check skip the lock once the
     * instance exists, and the second check under `lock` stops two threads from each building one.
     */
    public static ConfManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ConfManager();
                }

            }
        }

        return instance;
    }

    /**
     * A substring match on the remote SIP username, so confId "88" matches a username such as
     * "3*88*1390". A null call is checked against the empty string. Any exception, such as a
     * missing remote address, counts as no match.
     */
    public static boolean isCallOfConf(Call call, String confId) {
        try {
            String number = "";
            if (call != null) {
                number = call.getRemoteAddress().getUsername();
            }


            int index = number.indexOf(confId);

            return index >= 0;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * The action string comes from resources, and setPackage keeps the implicit intent inside this
     * app.
     */
    public static void startConfActivity(Context ctx) {
        try {
            Intent intent = new Intent(ctx.getString(R.string.action_conf));
            intent.setPackage(ctx.getPackageName());
            intent.addFlags(268435456);

            ctx.startActivity(intent);
        } catch (Throwable e) {
            Log.error(e);
        }

    }

    /**
     * fromConf tells the settings screen whether it was opened from inside a conference.
     * openConfSettings passes false.
     */
    public static void startConfSettings(Context ctx, boolean fromConf) {
        try {
            Intent intent = new Intent(ctx.getString(R.string.action_conf_setting));
            intent.setPackage(ctx.getPackageName());
            intent.putExtra("fromConf", fromConf);
            intent.addFlags(268435456);
            ctx.startActivity(intent);
        } catch (Throwable e) {
            Log.error(e);
        }

    }

    /**
     * Returns the first active call whose remote username contains confId, or null when there is
     * no core, no calls, no match, or an error.
     */
    public static Call findCallByConfId(String confId) {
        try {
            if (CallManager.getCore() != null && CallManager.getCore().getCalls() != null) {
                for (Call c : CallManager.getCore().getCalls()) {
                    if (isCallOfConf(c, confId)) {
                        return c;
                    }
                }
            }
        } catch (Throwable e) {
            Log.error(e);
        }

        return null;
    }

    /**
     * Sends one share message to each recipient, picking the group or one-to-one chat manager by
     * the recipient's chat type, and stores each message in local history. Nothing is sent and no
     * toast shows when the list is empty or conf is null.
     */
    public static void shareConfToContacts(BaseActivity act, ConfInfo conf, List to) {
        if (to != null && to.size() != 0) {
            if (conf == null) {
                return;
            }

            for (int i = 0; i < to.size(); ++i) {
                CurrentData is = (CurrentData) to.get(i);
                String mobile = is.mobile;
                // Password and title are Base64-encoded from their bytes in the platform default
                // charset. Null values are sent as the encoding of an empty string.
                String pwd = StringUtil2.nullToEmpty(conf.password);
                pwd = Base64Util.encode(pwd.getBytes());
                String title = StringUtil2.nullToEmpty(conf.title);
                title = Base64Util.encode(title.getBytes());
                SIXmppMessage chatMessage = null;
                if (ChatKind.ChatType.GROUP == is.mType) {
                    chatMessage = ImManager.getInstance().getMucChatManager().createChat(mobile).sendConfShare65Msg(conf.confType, pwd, conf.id, conf.creatorMobile, title);

                } else {
                    chatMessage = ImManager.getInstance().getChatManager().createChat(mobile).sendConfShare65Msg(conf.confType, pwd, conf.id, conf.creatorMobile, title);
                }

                ImData.getInstance().addMessage(mobile, chatMessage);
            }

            act.toastToMessage(act.getString(R.string.send) + " " + act.getString(R.string.success));
        }
    }

    /**
     * Ignored when the push has expired or no conference is current. serverType "1" asks listeners
     * to re-register SIP and "2" to re-invite; any other value does nothing.
     */
    public void handleReRegister(HashMap<String, String> hashMap) {
        boolean b = DateUtil.isExpired(hashMap.get("expireTime"));
        if (b) {
            return;
        } else {
            if (currentConf != null) {
                String serverType = hashMap.get("serverType");
                if ("1".equals(serverType)) {
                    notifyConfEvent(currentConf, "reRegisterSip", (List) null);
                } else if ("2".equals(serverType)) {
                    notifyConfEvent(currentConf, "reInviteSip", (List) null);
                }
            }

        }
    }


    /**
     * Same recipient loop as shareConfToContacts, but sends plain text. A null message or an empty
     * list sends nothing.
     */
    public static void sendTextToContacts(BaseActivity act, String message, List to) {
        if (to != null && to.size() != 0) {
            if (message == null) {
                return;
            }

            for (int i = 0; i < to.size(); ++i) {
                CurrentData is = (CurrentData) to.get(i);
                String mobile = is.mobile;
                SIXmppMessage chatMessage = null;
                if (ChatKind.ChatType.GROUP == is.mType) {
                    chatMessage = ImManager.getInstance().getMucChatManager().createChat(mobile).sendTextMessage(message, (String) null);
                } else {
                    chatMessage = ImManager.getInstance().getChatManager().createChat(mobile).sendTextMessage(message, (String) null);
                }

                ImData.getInstance().addMessage(mobile, chatMessage);
            }

            act.toastToMessage(act.getString(R.string.send) + " " + act.getString(R.string.success));
        }
    }

    /**
     * Creates the cached entry if it is missing, then reloads its members from the local user's
     * view. A conference left with zero members is dropped and reported as ended; otherwise
     * listeners get an update.
     */
    public static void refreshConf(String confId) {
        ConfInfo c = getInstance().getOrCreateConf(confId);
        c.reloadMembers(UserSession.getInstance().getMobile());
        if (c.getMemberCount() == 0) {
            getInstance().removeConf(confId);
            notifyConfEnded(confId);
        } else {
            notifyConfUpdated(c);
        }

    }

    public static ConfInfo getCurrentConf() {
        return currentConf;
    }

    /**
     * Formats the time since setCurrentConf in UTC so the hour field is not shifted by the device
     * time zone. 65,000 ms gives "00:01:05", shortened to "01:05". 3,725,000 ms stays "01:02:05".
     * Returns "" when no conference is current.
     */
    public static String getConfDuration() {
        try {
            long startTime = getStartTime();
            if (startTime <= 0L) {
                return "";
            } else {
                SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                format.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
                long t = System.currentTimeMillis() - startTime;
                String s = format.format(t);
                return s.startsWith("00:") ? s.substring(3) : s;
            }
        } catch (Throwable e) {
            Log.error(e);
            return "";
        }
    }

    public static boolean isInConf() {
        return currentConf != null;
    }

    /**
     * Clears the conference and the clock together, so getConfDuration returns "" from now on. It
     * also stops the foreground service that setCurrentConf started.
     */
    public static void clearCurrentConf() {
        currentConf = null;
        startTime = 0L;
        Intent intent = new Intent(MyApplication.getInstance(), VideoConfFGService.class);

        MyApplication.getInstance().stopService(intent);

    }

    /**
     * The duration clock starts at the moment this is called. Calling it again for another
     * conference restarts the clock.
     */
    public static void setCurrentConf(Context ctx, ConfInfo conf) {
        currentConf = conf;
        startTime = System.currentTimeMillis();
        Intent intent = new Intent(MyApplication.getInstance(), VideoConfFGService.class);

        MyApplication.getInstance().startService(intent);

    }

    public static long getStartTime() {
        return startTime;
    }

    /**
     * Like the other notify* methods, it delivers to a snapshot of the "LISTENER_IM_CONF_LIVE"
     * listeners and skips null entries.
     */
    public static void notifyConfChanged(List<ConfInfo> confList) {
        try {
            ArrayList listeners = new ArrayList();
            listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_IM_CONF_LIVE"));
            Iterator confListener = listeners.iterator();

            while (confListener.hasNext()) {
                ConfListener l = (ConfListener) confListener.next();
                if (l != null) {
                    l.onConfListChanged(confList);
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }

    }

    public static void addConfListener(ConfListener listener) {
        if (listener == null) {
            return;
        }

        try {
            MyApplication.getInstance().addListener("LISTENER_IM_CONF_LIVE", listener);
        } catch (Exception e) {
        }

    }

    public static void removeConfListener(ConfListener listener) {
        if (listener == null) {
            return;
        }

        try {
            MyApplication.getInstance().removeListener("LISTENER_IM_CONF_LIVE", listener);
        } catch (Exception e) {
        }

    }

    public static void notifyConfUpdated(ConfInfo conf) {
        try {
            ArrayList listeners = new ArrayList();
            listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_IM_CONF_LIVE"));
            Iterator confListener = listeners.iterator();

            while (confListener.hasNext()) {
                ConfListener l = (ConfListener) confListener.next();
                if (l != null) {
                    l.onConfUpdated(conf);
                }
            }
        } catch (Throwable e) {
            Log.error(e);
        }

    }

    public static void notifyConfRemoved(String confId) {
        try {
            ArrayList listeners = new ArrayList();
            listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_IM_CONF_LIVE"));
            Iterator confListener = listeners.iterator();

            while (confListener.hasNext()) {
                ConfListener l = (ConfListener) confListener.next();
                if (l != null) {
                    l.onConfRemoved(confId);
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }

    }

    public static void notifyConfMessage(String confId, String message) {
        try {
            ArrayList listeners = new ArrayList();
            listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_IM_CONF_LIVE"));
            Iterator confListener = listeners.iterator();

            while (confListener.hasNext()) {
                ConfListener l = (ConfListener) confListener.next();
                if (l != null) {
                    l.onConfMessage(confId, message);
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }

    }

    public static void notifyConfEnded(String confId) {
        try {
            ArrayList listeners = new ArrayList();
            listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_IM_CONF_LIVE"));
            Iterator confListener = listeners.iterator();

            while (confListener.hasNext()) {
                ConfListener l = (ConfListener) confListener.next();
                if (l != null) {
                    l.onConfEnded(confId);
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }

    }

    /**
     * Every conference event goes through this method with the conference id, an event name and an
     * optional member list. The member list may be null.
     */
    public static void notifyConfEvent(ConfInfo conf, String event, List<ConfMember> members) {
        try {
            ArrayList listeners = new ArrayList();
            listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_IM_CONF_LIVE"));
            Iterator confListener = listeners.iterator();

            while (confListener.hasNext()) {
                ConfListener l = (ConfListener) confListener.next();
                if (l != null) {
                    l.onConfEvent(conf.id, event, members);
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }

    }

    public static void stopCallRinging() {
        try {
            if (CallManager.isInstantiated()) {
                CallManager.getAudioManager().stopRinging();
            }
        } catch (Throwable e) {
            Log.error(e);
        }

    }

    /**
     * Cancels the notification by the same id that showIncomingConfNotification posts it under,
     * then stops any ringing even if the cancel failed.
     */
    public static void cancelConfNotification(Context ctx) {
        try {
            NotificationManager notifManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notifManager != null) {
                notifManager.cancel(R.string.sipcal_conf_incoming);
            }
        } catch (Throwable e) {
            Log.error(e);
        }

        stopCallRinging();
    }

    /**
     * Ringing is skipped when the call manager does not exist yet. The ring target is built as
     * "3*confId*caller"; confId "88" with caller "1390" gives "3*88*1390".
     */
    public static void startConfRinging(String caller, String confId) {
        try {
            if (CallManager.isInstantiated()) {
                CallManager.getAudioManager().requestAudioFocus(2);
                CallManager.getAudioManager().startRinging(CallManager.getCore().interpretUrl((new StringBuilder()).append("3*").append(confId).append("*").append(caller).toString()));
            }
        } catch (Throwable e) {
            Log.error(e);
        }

    }

    public static void openConfSettings(Context ctx) {
        startConfSettings(ctx, false);
    }

    /**
     * Synchronized on the instance, so only one refresh runs at a time. When the request fails and
     * needRetry is true, it waits 5 seconds and retries up to 3 times, so at most 4 attempts.
     * Listeners hear only about real changes.
     */
    public synchronized void refreshConfList(boolean needRetry) {
        try {
            ApiResult result = confHttpApi.getConfList();
            boolean isCha = false;
            if (result.isSuccess() && result.getData() instanceof List) {
                // A successful fetch resets the retry counter, so a later failure gets a full set
                // of retries again.
                this.retryCount = 0;
                List tmpList = (List) result.getData();
                // The cached list is replaced when its size or its conference ids differ from the server's.
                synchronized (lock) {
                // A size difference alone means a change. For example, 2 cached against 3 from the
                // server replaces the list.
                if (confList.size() != tmpList.size()) {
                    confList.clear();
                    confList.addAll(tmpList);
                    isCha = true;
                } else if (confList.size() > 0) {
                    // For equal sizes, any cached id missing from the server list means a change.
                    // With cached [A,B] and server [A,C], B is missing. Same ids in a different
                    // order count as unchanged, and the cached objects are kept.
                    for (ConfInfo c : confList) {
                        boolean found = false;
                        for (Object item : tmpList) {
                            ConfInfo c2 = (ConfInfo) item;
                            if (c.id.equals(c2.id)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            confList.clear();
                            confList.addAll(tmpList);
                            isCha = true;
                            break;
                        }
                    }

                    // The reverse check finds server ids that are not in the cache. It only runs
                    // if the first pass found no difference.
                    if (!isCha) {
                        for (Object item : tmpList) {
                            ConfInfo c = (ConfInfo) item;
                            boolean found = false;
                            for (ConfInfo c2 : confList) {
                                if (c2.id.equals(c.id)) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                confList.clear();
                                confList.addAll(tmpList);
                                isCha = true;
                                break;
                            }
                        }
                    }
                }
                }

                // Listeners get the server's list, not confList, and they are notified outside
                // `lock`.
                if (isCha) {
                    notifyConfChanged(tmpList);
                }
            } else if (needRetry) {
                // The sleep happens while holding this instance's monitor, so other synchronized
                // calls on the manager wait during retries.
                Thread.sleep(5000L);
                if (this.retryCount < 3) {
                    ++this.retryCount;
                    this.refreshConfList(needRetry);
                } else {
                    this.retryCount = 0;
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }

    }

    /**
     * The lookup without the lock is fast for existing conferences. The second lookup under `lock`
     * stops two threads from adding the same id twice. A null or empty id never matches in
     * findConf, so each such call appends a new entry.
     */
    public ConfInfo getOrCreateConf(String confId) {
        ConfInfo conf = this.findConf(confId);
        if (conf == null) {
            synchronized (lock) {
                conf = this.findConf(confId);
                if (conf == null) {
                    conf = new ConfInfo();
                    conf.id = confId;
                    this.confList.add(conf);
                }
            }
        }

        return conf;
    }

    /**
     * Returns null for an empty id or when nothing matches. The comparison is exact and
     * case-sensitive.
     */
    public ConfInfo findConf(String confId) {
        if (TextUtils.isEmpty(confId)) {
            return null;
        }
        synchronized (lock) {
            for (ConfInfo conf : this.confList) {
                if (confId.equals(conf.id)) {
                    return conf;
                }
            }
        }
        return null;
    }

    /**
     * Same creation rules as getOrCreateConf, and it also sets the recording state from `from`:
     * "startedRecording" gives "1" and "stopedRecording" gives "0". This applies to new and
     * existing conferences. Any other value leaves the state unchanged.
     */
    public ConfInfo findOrCreateConf(String confId, String from) {
        ConfInfo conf = this.findConf(confId);
        if (conf == null) {
            synchronized (lock) {
                conf = this.findConf(confId);
                if (conf == null) {
                    conf = new ConfInfo();
                    conf.id = confId;
                    if (from.equals("startedRecording")) {
                        conf.recordingState = "1";
                    } else if (from.equals("stopedRecording")) {
                        conf.recordingState = "0";
                    }

                    this.confList.add(conf);
                }
            }
        } else if (from.equals("startedRecording")) {
            conf.recordingState = "1";
        } else if (from.equals("stopedRecording")) {
            conf.recordingState = "0";
        }

        return conf;
    }

    /**
     * Removes only the first entry with that id. Finding and removing happen under one hold of
     * `lock`, so they are atomic.
     */
    public void removeConf(String confId) {
        synchronized (lock) {
            ConfInfo conf = this.findConf(confId);
            if (conf != null) {
                this.confList.remove(conf);
            }
        }

    }

    /**
     * Takes a snapshot of the mode, the main-screen mobile and, for opt "0", the host before
     * applying the update. It then compares with the values afterwards to decide which events to
     * send. The final update event is always sent.
     */
    public void handleConfInfoChange(String from, HashMap<String, String> params) {
        boolean expired = DateUtil.isExpired(params.get("exprieTime"));
        if (expired) {
            return;
        }
        String confId = params.get("conf_id");
        if (TextUtils.isEmpty(confId)) {
            return;
        }
        String opt = params.get("opt");
        ConfInfo conf = getInstance().getOrCreateConf(confId);
        String g = conf.confMode;
        String url = StringUtil2.nullToEmpty(conf.mainScreenMobile);
        String manager = "";
        ConfMember m;
        if ("0".equals(opt)) {
            m = conf.getHost();
            if (m != null) {
                manager = m.mobile;
            }
        }

        List<ConfMember> changedList = new ArrayList();
        // The voice url is compared before and after the update, so the event fires only when the
        // url really changes, including changes to or from null.
        String oldConfMeetingVoiceUrl = conf.getMeetingVoiceUrl();
        conf.update(params, (List) null, changedList, (List) null);
        String newConfMeetingVoiceUrl = conf.getMeetingVoiceUrl();
        if (!TextUtils.equals(oldConfMeetingVoiceUrl, newConfMeetingVoiceUrl)) {
            notifyConfEvent(conf, "changeMeetingVoiceUrl", (List) null);
        }

        if (changedList.size() > 0) {
            notifyConfEvent(conf, "changeMem", changedList);
        }

        String g2 = conf.confMode;
        String url2 = StringUtil2.nullToEmpty(conf.mainScreenMobile);
        String manager2 = "";
        // The host is read again only for opt "0". For other opts both host strings stay "", so no
        // host event can fire.
        if ("0".equals(opt)) {
            m = conf.getHost();
            if (m != null) {
                manager2 = m.mobile;
            }
        }
        if ("1".equalsIgnoreCase(opt)) {
            notifyConfEvent(conf, "setMainScreen", (List) null);
        }
        // Host events go only to the two users involved. The previous host gets cancelHost and the
        // new host gets setHost; other members get neither.
        if ("0".equals(opt) && !manager.equals(manager2)) {
            if (UserSession.getInstance().getMobile().equals(manager)) {
                notifyConfEvent(conf, "cancelHost", (List) null);
            } else if (UserSession.getInstance().getMobile().equals(manager2)) {
                notifyConfEvent(conf, "setHost", (List) null);
            }
        }
        // A mode change always fires the event. In mode "2" a change of the main-screen mobile
        // also fires it. confModeFrom records which push caused the change.
        if (!g.equals(g2) || "2".equals(g2) && !url.equals(url2)) {
            conf.confModeFrom = from;
            notifyConfEvent(conf, "changeConfMode", (List) null);
        }
        notifyConfUpdated(conf);
    }
    /**
     * Accepts only results meant for this device: acceptRes must equal the local resource id, and
     * the target conference must already be cached.
     */
    public void handleAcceptResult(HashMap<String, String> hashMap) {
        boolean b = DateUtil.isExpired(hashMap.get("expireTime"));
        if (b) {
            return;
        }
        String acceptRes = hashMap.get("acceptRes");
        if (!ResourceUtil.getResource().equals(acceptRes)) {
            return;
        } else {
            String target = hashMap.get("target");
            ConfInfo conf = getInstance().findConf(target);
            if (conf != null) {
                notifyConfEvent(conf, "ExtMsg66", null);
            }
        }
    }

    /**
     * False only when the user is in a conference with the mic on; every other combination returns
     * true.
     */
    public boolean shouldShowConfTip(){
        return !micOn || !isInConf();
    }

    public boolean isMicOn() {
        return micOn;
    }

    /**
     * Saves the setting as well, so the next app start builds the singleton with this value.
     */
    public void setMicOn(boolean micOn) {
        this.micOn = micOn;
        MyApplication.getInstance().settings.setConfMicOpen(micOn);
    }

    /**
     * Starts a new one-shot refresh thread when none exists or the last one has terminated. A
     * thread that exists but has not started yet is started. A running thread is left alone, so
     * refreshes never overlap.
     */
    public synchronized void startPolling() {
        try {
            if (pollThread == null || pollThread.getState() == Thread.State.TERMINATED) {
                pollThread = new Thread() {
                    public void run() {
                        refreshConfList(false);
                    }
                };
                pollThread.start();
            } else if (!pollThread.isAlive()) {
                pollThread.start();
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }

    /**
     * Dispatches on "opt". "4" is ignored, "3" removes the conference, and "0" creates it. "1"
     * with count "0" removes it as ended. Any other opt applies the update; full list events
     * follow only for "1" and "2".
     */
    public void handleConfOpt(HashMap<String, String> hashMap) {
        boolean expired = DateUtil.isExpired(hashMap.get("exprieTime"));
        if (expired) {
            return;
        } else {
            String operate;
            ConfInfo conf;
            if ("4".equals(hashMap.get("opt"))) {
                return;
            } else if ("3".equals(hashMap.get("opt"))) {
                operate = hashMap.get("confno");
                getInstance().removeConf(operate);
                notifyConfRemoved(operate);
            } else if ("0".equals(hashMap.get("opt"))) {
                conf = getInstance().getOrCreateConf(hashMap.get("confno"));
                // After creation, listeners get a message carrying the mobile of member 0, when
                // there is one.
                conf.parseCreate(hashMap);
                ConfMember mode = conf.getMember(0);
                if (mode != null) {
                    notifyConfMessage(conf.id, mode.mobile);
                }
            } else if (!"1".equals(hashMap.get("opt")) || !"0".equals(hashMap.get("count"))) {
                // The mic-all state, join mode, member list and live state are captured before
                // update(), so the comparisons below show what this push changed.
                conf = getInstance().getOrCreateConf(hashMap.get("confno"));
                String mode1 = conf.micAllState;
                String joinMode = conf.joinMode;
                List originalList = new ArrayList();
                originalList.addAll(conf.members);
                boolean living = conf.isMeLiving();
                List joinedMemberList = new ArrayList();
                List quitedM = new ArrayList();
                List nickChangedM = new ArrayList();
                conf.update(hashMap, joinedMemberList, nickChangedM, quitedM);
                boolean currentLiving = conf.isMeLiving();
                if (nickChangedM.size() > 0) {
                    notifyConfEvent(conf, "changeMem", nickChangedM);
                }

                // Fires only on the change from not live to live, not on each push while already
                // live.
                if (!living && currentLiving) {
                    notifyConfEvent(conf, "startMeLiving", (List) null);
                }

                String newMode;
                if ("1".equals(hashMap.get("opt"))) {
                    newMode = conf.micAllState;
                    String newJoinMode = conf.joinMode;
                    new ArrayList<>().addAll(conf.members);
                    // Join and leave events are sent only if the conference already had members
                    // before this push. The first member list a conference receives produces no
                    // per-member events.
                    if (originalList.size() != 0) {
                        if (joinedMemberList.size() > 0) {
                            notifyConfEvent(conf, "addMem", joinedMemberList);
                        }

                        if (quitedM.size() > 0) {
                            notifyConfEvent(conf, "leaveMem", quitedM);
                        }
                    }

                    // A changed mic-all state is reported as openedMicAll when the new state is
                    // "0" and closedMicAll otherwise. The event carries joined and renamed members
                    // together.
                    if (!mode1.equals(newMode)) {
                        newMode = "0".equals(newMode) ? "openedMicAll" : "closedMicAll";
                        List opteList = new ArrayList();
                        opteList.addAll(joinedMemberList);
                        opteList.addAll(nickChangedM);
                        notifyConfEvent(conf, newMode, opteList);
                    }

                    if (!joinMode.equals(newJoinMode)) {
                        notifyConfEvent(conf, "changeJoinMode", (List) null);
                    }

                    notifyConfUpdated(conf);
                } else if ("2".equals(hashMap.get("opt"))) {
                    newMode = conf.joinMode;
                    operate = hashMap.get("command");
                    // `cur` is created once for all commands, so members collected by one command
                    // are also passed to the events of the commands after it. With
                    // "applyOpenMicHanddown,agreedOpenMic", the second event carries both members.
                    List cur = new ArrayList();
                    boolean taklinLis = true;
                    if (!TextUtils.isEmpty(operate)) {
                        // Each comma-separated command is applied with the same commandParam.
                        // Commands not named below keep taklinLis true and are forwarded to
                        // listeners as they are.
                        for (String opte : operate.split(",")) {
                            String opter = hashMap.get("commandParam");
                            taklinLis = true;
                            if ("openedMicAll".equalsIgnoreCase(opte)
                                    || "closedMicAll".equalsIgnoreCase(opte)
                                    || "openMic".equalsIgnoreCase(opte)
                                    || "closeMic".equalsIgnoreCase(opte)
                                    || "openCamera".equalsIgnoreCase(opte)
                                    || "closeCamera".equalsIgnoreCase(opte)) {
                                // mic and camera commands are passed on to the listeners unchanged
                            } else if ("switchAudio".equalsIgnoreCase(opte)) {
                                taklinLis = conf.handleAudioCommand(opter);
                            } else if ("stopAudio".equalsIgnoreCase(opte)) {
                                taklinLis = conf.handleAudioCommand(opter);
                            } else if ("startAudio".equalsIgnoreCase(opte)) {
                                taklinLis = conf.handleAudioCommand(opter);
                            } else if ("applyOpenMicHandup".equalsIgnoreCase(opte)) {
                                taklinLis = conf.handleHandUp(opter);
                            } else if ("applyOpenMicHanddown".equalsIgnoreCase(opte)) {
                                // A hand-down that matches no member sends no event for this
                                // command.
                                ConfMember handDownMember = conf.handleHandDown(opter);
                                if (handDownMember != null) {
                                    cur.add(handDownMember);
                                } else {
                                    taklinLis = false;
                                }
                            } else if ("handdownOpenMic".equalsIgnoreCase(opte)) {
                                ConfMember handDownMember = conf.handleHandDown(opter);
                                if (handDownMember != null) {
                                    cur.add(handDownMember);
                                } else {
                                    taklinLis = false;
                                }
                            } else if ("agreedOpenMic".equalsIgnoreCase(opte)) {
                                ConfMember agreedMember = conf.handleAgreeOpenMic(opter);
                                if (agreedMember != null) {
                                    cur.add(agreedMember);
                                } else {
                                    taklinLis = false;
                                }
                            } else if ("startedRecording".equalsIgnoreCase(opte)) {
                                taklinLis = conf.handleStartedRecording(opter);
                            } else if ("stopedRecording".equalsIgnoreCase(opte)) {
                                taklinLis = conf.handleStoppedRecording(opter);
                            }

                            // Listeners get the raw command name as the event, with its original
                            // letter case.
                            if (taklinLis) {
                                notifyConfEvent(conf, opte, cur);
                            }
                        }
                    }

                    if (!joinMode.equals(newMode)) {
                        notifyConfEvent(conf, "changeJoinMode", (List) null);
                    }

                    notifyConfUpdated(conf);
                }

            } else {
                operate = hashMap.get("confno");
                getInstance().removeConf(operate);
                notifyConfEnded(operate);
            }
        }
    }

    /**
     * Only one incoming timeout can be pending, because the previous one is cancelled first. A new
     * Timer is created each time because a cancelled Timer cannot schedule again. When it fires,
     * the invite is ended with the overtime status.
     */
    public static synchronized void scheduleConfTimeout(final String caller, final String confId, final String filter, final String mobile) {
        cancelTimers();
        timer = new Timer();
        timer.schedule(timerTask = new TimerTask() {
            public void run() {
                ConfManager.endIncomingConf(caller, SIXmppMessage.CallStatus_conf_Overtime, confId, filter, mobile);
            }
        }, ConfigConstants.INCOMING_CONF_TIMEOUT);
    }

    public static synchronized void cancelTimers() {
        if (timerTask != null) {
            timerTask.cancel();
        }

        if (timer != null) {
            timer.cancel();
        }

    }

    /**
     * Replies to the inviter, closes the incoming screen, removes the notification and ringing,
     * and drops the timer. The timeout task also calls this, so the timer is cancelled from its
     * own thread.
     */
    public static void endIncomingConf(String caller, String callType, String confId, String filter, String mobile) {
        try {
            sendConfStatusMessage(caller, callType, confId, filter, mobile);
            MyApplication.getInstance().activityStack.finishActivity(IncomingConfActivity.class);
            cancelConfNotification(MyApplication.getInstance());
            cancelTimers();
        } catch (Throwable e) {
            Log.error(e);
        }

    }

    /**
     * Synchronized on the instance, so concurrent invites are handled one at a time. `sb` collects
     * a one-line log trail of the decision, starting with the packet id and conference id.
     */
    public synchronized void handleIncomingConfInvite(ConfMessage message) {
        try {
            if (message instanceof ConfInviteMessage) {
                ConfInviteMessage msg = (ConfInviteMessage) message;
                StringBuffer sb = new StringBuffer(message.packet.id);
                sb.append(";").append(msg.confId);
                if (TextUtils.equals(msg.caller, UserSession.getInstance().getMobile())) {
                    return;
                }

                // Invites sent more than 180,000 ms (3 minutes) ago get an overtime reply and
                // nothing else.
                if (DateUtil.isPast(msg.sendTime + 180000L)) {
                    sendConfStatusMessage(msg.caller, SIXmppMessage.CallStatus_conf_Overtime, msg.confId, msg.meetingId, msg.bizId);
                } else if (ConfigConstants.CHECK_CALL_BUSY && CallStateManager.getInstance().isBusy()) {
                    sendConfStatusMessage(msg.caller, SIXmppMessage.CallStatus_conf_Busy, msg.confId, msg.meetingId, msg.bizId);
                } else if (isInConf()) {
                    // An invite to the conference already in progress is only logged and gets no
                    // reply. Any other conference gets a busy reply.
                    if (TextUtils.equals(currentConf.id, msg.confId)) {
                        sb.append(";same conf");
                    } else {
                        sb.append(";different conf");
                        sendConfStatusMessage(msg.caller, SIXmppMessage.CallStatus_conf_Busy, msg.confId, msg.meetingId, msg.bizId);
                    }
                } else {
                    Activity incomingConfActivity = MyApplication.getInstance().activityStack.getActivity(IncomingConfActivity.class);
                    if (incomingConfActivity != null) {
                        String confId1 = ((IncomingConfActivity) incomingConfActivity).confId;
                        // The same rule applies while the incoming screen is open. A repeat invite
                        // for the shown conference is only logged; any other gets a busy reply.
                        if (TextUtils.equals(confId1, msg.confId)) {
                            sb.append(";same incoming conf");
                        } else {
                            sb.append(";different incoming conf");
                            sendConfStatusMessage(msg.caller, SIXmppMessage.CallStatus_conf_Busy, msg.confId, msg.meetingId, msg.bizId);
                        }
                    } else if (CallManager.isInstantiated() && CallManager.getCallCount() > 0) {
                        sb.append(";in sip");
                        sendConfStatusMessage(msg.caller, SIXmppMessage.CallStatus_conf_Busy, msg.confId, msg.meetingId, msg.bizId);
                    } else {
                        sb.append(";start incomingconf");
                        Bundle bundle = new Bundle();
                        bundle.putString("caller", msg.caller);
                        bundle.putString("confId", msg.confId);
                        bundle.putString("meetingId", msg.meetingId);
                        bundle.putString("bizId", msg.bizId);
                        // Notification, timeout and screen are started together. endIncomingConf
                        // undoes all three.
                        showIncomingConfNotification(MyApplication.getInstance(), msg.caller, msg.confId, msg.meetingId, msg.bizId);
                        scheduleConfTimeout(msg.caller, msg.confId, msg.meetingId, msg.bizId);
                        DeviceInfo.startActivity(MyApplication.getInstance(), IncomingConfActivity.class, bundle);
                        // The 500 ms sleep is taken while holding the instance monitor, so the
                        // next invite is handled at least 500 ms later.
                        Thread.sleep(500L);
                    }
                }

                Log.d(sb.toString());
            }
        } catch (Throwable e) {
            Log.error(e);
        }

    }

    /**
     * Moves the "talking" role to the member named in the push, at most once per 10 seconds per
     * conference. It then sorts members if needed and picks the video focus. The calling thread is
     * blocked for about one second.
     */
    public void handleTalkingMem(HashMap<String, String> hashMap) {
        boolean expired = DateUtil.isExpired(hashMap.get("exprieTime"));
        if (expired) {
            return;
        } else {
            String confId = hashMap.get("confId");
            ConfInfo conf = getInstance().findConf(confId);
            if (conf == null) {
                return;
            } else {
                String talkingMem = hashMap.get("talkingMem");
                if (TextUtils.isEmpty(talkingMem)) {
                    return;
                } else {
                    ConfMember talUser;
                    try {
                        // talkingMem is Base64-encoded JSON describing the member. A decode or
                        // parse failure is logged and the push is dropped.
                        String decoded = new String(Base64Util.decode(talkingMem));
                        if (TextUtils.isEmpty(decoded)) {
                            return;
                        }

                        JSONObject talkingMobile = new JSONObject(decoded);
                        talUser = new ConfMember();
                        talUser.parse(talkingMobile);
                    } catch (Throwable e) {
                        Log.error(e);
                        return;
                    }

                    // The member is looked up by the push's "mobile" key. If no member has it, the
                    // parsed member is added; otherwise its data is merged into the existing
                    // member. This happens before the rate-limit checks, so the data is stored
                    // even when the switch is later rejected.
                    String mobile = hashMap.get("mobile");
                    ConfMember member = conf.findMember(mobile);
                    if (member == null) {
                        conf.members.add(talUser);
                        member = talUser;
                    } else {
                        member.update(talUser);
                    }
                    String currTalkingMobile = StringUtil2.nullToEmpty(conf.talkingMobile);
                    Log.debug("conf_debug", "currTalkingMobile:" + currTalkingMobile + ", talkingMobile:" + member.mobile);
                    if (currTalkingMobile.equalsIgnoreCase(member.mobile)) {
                        return;
                    }

                    // the talking member is switched at most once every 10 seconds
                    synchronized (lock) {
                        long currTime = System.currentTimeMillis();
                        long lastTime = conf.lastTalkingSwitchTime.get();
                        // The check and the new timestamp happen under one hold of `lock`, so two
                        // pushes cannot both pass. A switch at 0 s is accepted, one at 4 s is
                        // rejected, and one at 12 s is accepted.
                        if (currTime - lastTime < 10000L) {
                            return;
                        }
                        conf.lastTalkingSwitchTime.set(System.currentTimeMillis());
                    }


                    conf.talkingMobile = member.mobile;
                    Log.debug("conf_debug", "currTalkingMobile:" + currTalkingMobile + ", newTalkingMobile:" + conf.talkingMobile);
                    member.talkingTime = StringUtil2.nullToEmpty(hashMap.get("talkingTime"));
                    // The previous talker is kept so listeners can tell who was talking before.
                    conf.lastTalkingMobile = currTalkingMobile;
                    if (conf.needSort(conf.talkingMobile)) {
                        conf.sortMembers();
                        ConfManager.notifyConfUpdated(conf);
                    }

                    try {
                        Thread.sleep(1000L);
                    } catch (Throwable e) {
                        Log.error(e);
                    }

                    // With the follow-talker setting off, a main screen takes the focus when there
                    // is one. Without a main screen, and always when the setting is on: another
                    // user who is talking gets the focus if there is more than one video member.
                    // With at most one video member, focus goes to the local user. Otherwise focus
                    // stays unchanged.
                    if (!MyApplication.getInstance().settings.isConfFollowTalker()) {
                        Log.debug("conf_debug", "1");
                        if (!conf.hasMainScreen()) {
                            Log.debug("conf_debug", "2");
                            if (!conf.talkingMobile.equals(UserSession.getInstance().getMobile()) && conf.getVideoMembers().size() > 1) {
                                conf.setFocusMember(conf.talkingMobile);
                            } else if (conf.getVideoMembers().size() <= 1) {
                                conf.setFocusMember(UserSession.getInstance().getMobile());
                            }
                        } else {
                            Log.debug("conf_debug", "3");
                            conf.setFocusMember(conf.mainScreenMobile);
                        }
                    } else if (!conf.talkingMobile.equals(UserSession.getInstance().getMobile()) && conf.getVideoMembers().size() > 1) {
                        conf.setFocusMember(conf.talkingMobile);
                    } else if (conf.getVideoMembers().size() <= 1) {
                        conf.setFocusMember(UserSession.getInstance().getMobile());
                    }
                    List<ConfMember> list = new ArrayList();
                    list.add(member);
                    ConfManager.notifyConfEvent(conf, "talking", list);
                }
            }
        }
    }

    /**
     * Posts the notification under the resource id of its title, which is the same id
     * cancelConfNotification removes, and then starts ringing.
     */
    @RequiresApi(
            api = 16
    )
    public static void showIncomingConfNotification(Context context, String caller, String confId, String filter, String mobile) {
        NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, IncomingConfActivity.class);
        intent.putExtra("caller", caller);
        intent.putExtra("confId", confId);
        intent.putExtra("meetingId", filter);
        intent.putExtra("bizId", mobile);
        intent.addFlags(268435456);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the pending intent, so a newer invite
        // replaces the extras of an earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notifiable notifiable = new Notifiable(1006);
        Bitmap bm = HeadBitmapData.getInstance().loadHeadBitmapWithoutCheckUpdate(caller);
        String displayName = ImData.getInstance().getUserManager().getDisplayName(caller);
        Notification notification = Compatibility.createInCallNotification(context, notifiable.getNotificationId(), false, context.getString(R.string.sipcal_conf_incoming), R.drawable.topbar_call_notification, bm, displayName, pendingIntent, "31961");
        notifManager.notify(R.string.sipcal_conf_incoming, notification);
        startConfRinging(caller, confId);
    }

    public void onConfSignal(String signalType) {
    }

}
