/*
 * A single shared facade over the IM core. getInstance initializes the core on first use, and
 * login fills one reused account from UserSession before handing it to the core. The listener and
 * room methods forward to the core's managers. ChatService and Chat carry the target and chat type
 * to MsgSender for sending. transmit lets the user pick a conversation, sends a text copy there
 * and adds it to ImData.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.SIXmppConnectionListener;
import com.ralreno.oncon.api.SIXmppIntercomManageListener;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppSendMessageListener;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.core.ThirdIMCore;
import com.ralreno.oncon.api.core.im.listener.IMLoginListener;
import com.ralreno.oncon.api.core.im.listener.ThirdPushListener;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.GroupManager;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;
import com.ralreno.oncon.api.core.im.manager.MsgManager;
import com.ralreno.oncon.api.core.im.manager.MsgSender;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's entry to the IM core: login with the session's account, logout, reconnect, listener
 * registration, group rooms and sending. getConnection() and getMessageService() are this object.
 */
public class ImManager {

    private static ImManager instance;

    /** Batch receive callback of the thread list. */
    public ImCallback.Listener callbackListener;

    /**
     * One account object is reused for every login; prepareLogin overwrites its user name and
     * password each time.
     */
    private final SIXmppAccout account = new SIXmppAccout();

    /** A tapped vendor push notification opens the chat of the message's sender or group. */
    static final ThirdPushListener PUSH_CLICK = new ThirdPushListener() {
        @Override
        public void onThirdPushClicked(SIXmppMessage message) {
            if (message == null) {
                return;
            }
            // Group messages open the group chat keyed by the message's to, others the one-to-one
            // chat keyed by its from. NEW_TASK is required because the application context is not
            // an activity.
            boolean group = message.chatType == SIXmppThreadInfo.Type.GROUP;
            Context context = MyApplication.getInstance();
            context.startActivity(new Intent(context, group ? IMGroupMessageListActivity.class : IMMessageListActivity.class)
                    .putExtra("data", group ? message.to : message.from).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    };

    public static synchronized ImManager getInstance() {
        if (instance == null) {
            instance = new ImManager();
            // The core is initialized only if it is not already, and the push listener is added
            // only here, once for the created instance.
            if (!OnconIMCore.getInstance().hasInit()) {
                OnconIMCore.getInstance().init(MyApplication.getInstance());
            }
            ThirdIMCore.addThirdPushListener(PUSH_CLICK);
        }
        return instance;
    }

    public static synchronized boolean hasInstance() {
        return instance != null;
    }

    public static boolean isInitialized() {
        return hasInstance() && OnconIMCore.getInstance().hasInit();
    }

    /** True while an account is logged in (connected or reconnecting). */
    public static boolean isLoggedIn() {
        // A non-empty user name in the connection manager counts as logged in; with no instance
        // the answer is false.
        return hasInstance() && !TextUtils.isEmpty(ConnectionManager.getInstance().getUsername());
    }

    /** Ends the IM session and drops its data (used when the app session ends). */
    public static void clearSession() {
        // Checking hasInstance first avoids creating the manager and initializing the core just to
        // log out.
        if (hasInstance()) {
            getInstance().logout(true, true);
        }
    }

    // ---------------------------------------------------------------- session

    /** Fills the IM account from the app session (user name and the token issued at login). */
    public SIXmppAccout prepareLogin() {
        UserSession s = UserSession.getInstance();
        // The static domain settings are filled only when empty, so values already set are kept;
        // host defaults to the domain.
        if (TextUtils.isEmpty(SIXmppAccout.domain)) {
            SIXmppAccout.domain = ApiClient.imDomain;
        }
        if (TextUtils.isEmpty(SIXmppAccout.conferenceDomain)) {
            SIXmppAccout.conferenceDomain = ApiClient.conferenceDomain;
        }
        if (TextUtils.isEmpty(SIXmppAccout.host)) {
            SIXmppAccout.host = SIXmppAccout.domain;
        }
        account.setUsername(s.getUsername());
        // When the session token is empty, the session id is used as the password instead.
        account.setPassword(!TextUtils.isEmpty(s.getToken()) ? s.getToken() : s.getSessionId());
        return account;
    }

    public void login(IMLoginListener listener) {
        prepareLogin();
        // Passes the core the shared account object that prepareLogin has just refreshed from the
        // session.
        OnconIMCore.getInstance().login(account, listener);
    }

    public void logout(boolean clearAll, boolean clearCache) {
        try {
            OnconIMCore.getInstance().logout(clearAll, clearCache, clearAll, null);
        } catch (IllegalArgumentException e) {
            // the session is closed; only the block-state receiver was already unregistered
            android.util.Log.w("ImManager", "logout", e);
        }
    }

    public void reconnect() {
        // With no logged-in user name, a full login with no listener is started instead of a
        // reconnect.
        if (TextUtils.isEmpty(ConnectionManager.getInstance().getUsername())) {
            login(null);
        } else {
            ConnectionManager.getInstance().reconnect();
        }
    }

    /** Checks the connection now (ping, or log in again). */
    public void refreshConnection() {
        ConnectionManager.getInstance().wakeupHeartBeat();
    }

    /** Brings read states and rooms up to date after offline delivery. */
    public void syncMessages(long since) {
        // Both steps run on the IM core's background thread: read states first, then the group
        // sync.
        OnconIMCore.getInstance().execBThread(new Runnable() {
            @Override
            public void run() {
                MsgManager.getInstance().getMsgStatus();
                GroupManager.getInstance().synGroups();
            }
        });
    }

    public SIXmppAccout getCurrentAccount() {
        return account;
    }

    /** The logged-in account (its user name is empty when none). */
    public SIXmppAccout getCurrentUser() {
        SIXmppAccout a = ConnectionManager.getInstance().getAccount();
        // Returns a fresh empty account rather than null, so callers can read its user name
        // without a check.
        return a == null ? new SIXmppAccout() : a;
    }

    // ---------------------------------------------------------------- services

    public ImManager getConnection() {
        // Both service getters return this manager, so they share its state and listeners.
        return this;
    }

    public ImManager getMessageService() {
        return this;
    }

    public GroupManager getGroupManager() {
        return GroupManager.getInstance();
    }

    public GroupManager getGroupService() {
        return GroupManager.getInstance();
    }

    public ChatService getChatManager() {
        // A new, light object on each call; it only fixes the chat type for the chats it creates.
        return new ChatService(SIXmppThreadInfo.Type.P2P);
    }

    public ChatService getMucChatManager() {
        return new ChatService(SIXmppThreadInfo.Type.GROUP);
    }

    /** Sending to users (P2P) or rooms (GROUP). */
    public static class ChatService {
        public final SIXmppThreadInfo.Type type;

        ChatService(SIXmppThreadInfo.Type type) {
            this.type = type;
        }

        public Chat createChat(String to) {
            return new Chat(to, type);
        }
    }

    /** One conversation to send into. */
    public static class Chat {
        public final String to;
        public final SIXmppThreadInfo.Type type;

        Chat(String to, SIXmppThreadInfo.Type type) {
            this.to = to;
            this.type = type;
        }

        public SIXmppMessage sendTextMessage(String text, String quotedId) {
            SIXmppMessage quoted = null;
            if (!TextUtils.isEmpty(quotedId)) {
                // An empty quotedId sends a plain message; otherwise the quoted message is looked
                // up by id within this conversation's target.
                quoted = ImData.getInstance().getMessageById(to, quotedId);
            }
            return MsgSender.getInstance().sendTextMessage(to, text, type, true, quoted);
        }

        public SIXmppMessage sendConfShare65Msg(String confType, String pwd, String confId, String creator, String title) {
            return MsgSender.getInstance().sendConfShare65Msg(to, type, confType, pwd, confId, creator, title);
        }
    }

    public int getConnectionStatus() {
        return ConnectionManager.getInstance().getStatus();
    }

    public void chatroom_members_query(String groupId) {
        GroupManager.getInstance().chatroom_members_query(groupId);
    }

    public void repealMessage(String thread, String msgId, boolean isGroup) {
        MsgSender.getInstance().repealMessage(thread, msgId, isGroup);
    }

    public void addConnectionListener(SIXmppConnectionListener l) {
        ListenerManager.getInstance().addConnectionListener(l);
    }

    public void removeConnectionListener(SIXmppConnectionListener l) {
        ListenerManager.getInstance().removeConnectionListener(l);
    }

    public void addReceivedMessageListener(SIXmppReceiveMessageListener l) {
        ListenerManager.getInstance().addReceiverMessageListener(l);
    }

    public void removeReceivedMessageListener(SIXmppReceiveMessageListener l) {
        ListenerManager.getInstance().removeReceiverMessageListener(l);
    }

    public void addSendMessageListener(SIXmppSendMessageListener l) {
        ListenerManager.getInstance().addSendMessageListener(l);
    }

    public void removeSendMessageListener(SIXmppSendMessageListener l) {
        ListenerManager.getInstance().removeSendMessageListener(l);
    }

    public void addIntercomManageListener(SIXmppIntercomManageListener l) {
        ListenerManager.getInstance().addIntercomManageListener(l);
    }

    public void removeIntercomManageListener(SIXmppIntercomManageListener l) {
        ListenerManager.getInstance().removeIntercomManageListener(l);
    }

    // ---------------------------------------------------------------- forwarding

    /** Forwards a message: the user picks one of the conversations, which gets a copy of the body. */
    public static void transmit(final Context context, final SIXmppMessage message) {
        // Only messages with non-empty text can be forwarded; anything else returns without
        // showing a dialog.
        if (message == null || TextUtils.isEmpty(message.textContent)) {
            return;
        }
        // The thread map is copied into a list first, so a clicked item index still maps to the
        // same thread even if the map changes while the dialog is open.
        final List<ChatKind> threads = new ArrayList<ChatKind>(ImData.getInstance().getThreadMap().values());
        String[] names = new String[threads.size()];
        for (int i = 0; i < names.length; i++) {
            ChatKind k = threads.get(i);
            // Threads without a name are listed by id, e.g. a thread named "Team" and an unnamed
            // thread "g7" show as "Team" and "g7".
            names[i] = TextUtils.isEmpty(k.getName()) ? k.getId() : k.getName();
        }
        new AlertDialog.Builder(context)
                .setTitle(com.ralreno.oncon.R.string.msg_long_menu_transmit)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ChatKind target = threads.get(which);
                        // The chat type is mapped by ordinal, so ChatKind's chat type enum must
                        // list its values in the same order as SIXmppThreadInfo.Type.
                        SIXmppThreadInfo.Type type = SIXmppThreadInfo.Type.values()[target.getChatType().ordinal()];
                        SIXmppMessage copy = MsgSender.getInstance().sendTextMessage(target.getId(), message.textContent, type, true, null);
                        // The sent copy is also added to the target thread's data in ImData, so
                        // that conversation holds it locally.
                        ImData.getInstance().addMessage(target.getId(), copy);
                    }
                })
                .show();
    }

    public static void forwardMessage(Context context, SIXmppMessage message) {
        // Behaves exactly like transmit, under another name.
        transmit(context, message);
    }
}
