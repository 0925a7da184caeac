/*
 * Keeps one XMPP session for the current account and routes its incoming traffic. login, the
 * heartbeat and reconnect all call the synchronized connect on a worker thread. connect builds a
 * Smack connection, registers four stanza filters that append matching messages to four queues,
 * and starts one ManageThread per queue. Every status change goes through notifyStatusChanged,
 * which stores it in status and tells the connection listeners. logout stops the heartbeat, closes
 * the connection, stops the threads, empties the queues and forgets the account, so a later login
 * starts from nothing.
 */
package com.ralreno.oncon.api.core.im.manager;

import android.content.Context;
import android.util.Log;

import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.SIXmppConnectionListener;
import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.filter.ChatPacketFilter;
import com.ralreno.oncon.api.core.im.filter.From900PacketFilter;
import com.ralreno.oncon.api.core.im.listener.IMLoginListener;
import com.ralreno.oncon.api.core.im.listener.IMLogoutListener;
import com.ralreno.oncon.api.core.im.listener.ManageThread;
import com.ralreno.oncon.api.core.im.provider.LastOfflineProvider;
import com.ralreno.oncon.api.core.im.provider.OfflineProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.ping.PingManager;

/**
 * The XMPP connection: login/logout, routing of incoming stanzas to the ManageThread queues
 * (p2p, group, 900 system channel, group subjects), heartbeat (ping, reconnect) and the
 * connection status told to SIXmppConnectionListeners.
 */
public class ConnectionManager {

    private static final String TAG = "ConnectionManager";

    /** Not logged in. */
    public static final int STATUS_NONE = -1;
    /**
     * The status values are ints passed as-is to SIXmppConnectionListener.loginStatusChanged, so
     * listeners compare against these constants.
     */
    public static final int STATUS_CONNECTED = 0;
    public static final int STATUS_DISCONNECTED = 1;
    /** Not yet connected either: the thread list shows its connection bar for 1, hides it for 0 and 2. */
    public static final int STATUS_CONNECTING = 1;

    /** Heartbeat period (ms). */
    public static final long HEARTBEAT_PERIOD = 60 * 1000L;

    /**
     * Created lazily by the synchronized getInstance, so every caller shares the same connection,
     * queues and heartbeat.
     */
    private static ConnectionManager instance;

    public Context mContext;
    public boolean initialized = false;
    public volatile XMPPTCPConnection connection;
    public volatile SIXmppAccout account;
    /**
     * Last value passed to notifyStatusChanged; volatile because the worker, Smack and timer
     * threads all write it.
     */
    public volatile int status = STATUS_NONE;

    /**
     * Filled by the async stanza listeners on Smack's threads and each handed to one ManageThread,
     * so every list is synchronized; logout clears them, dropping messages not yet taken.
     */
    public final List<Message> p2pMessages = Collections.synchronizedList(new LinkedList<Message>());
    public final List<Message> groupMessages = Collections.synchronizedList(new LinkedList<Message>());
    public final List<Message> mngMessages = Collections.synchronizedList(new LinkedList<Message>());
    public final List<Message> subjectMessages = Collections.synchronizedList(new LinkedList<Message>());
    /**
     * Read and changed only inside the synchronized start and stop methods; an empty list means no
     * threads are running.
     */
    private final List<ManageThread> manageThreads = new ArrayList<ManageThread>();

    /**
     * Null while no heartbeat runs; startHeartBeat and stopHeartBeat test and set it under the
     * instance lock.
     */
    private Timer heartBeat;

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    /**
     * False until init has run on the singleton; creating the instance alone does not count.
     */
    public static boolean hasInit() {
        return instance != null && instance.initialized;
    }

    public void init(Context context) {
        this.mContext = context;
        // Registered before any connection exists so Smack can parse these extension elements in
        // every stanza that arrives.
        ProviderManager.addExtensionProvider("x", "jabber:x:offline", new OfflineProvider());
        ProviderManager.addExtensionProvider("x", "jabber:x:lastoffline", new LastOfflineProvider());
        initialized = true;
    }

    /**
     * Returns "" rather than null when logged out; the value becomes the MUC nickname and the from
     * of sent messages.
     */
    public String getUsername() {
        SIXmppAccout a = account;
        return a == null || a.getUsername() == null ? "" : a.getUsername();
    }

    public SIXmppAccout getAccount() {
        return account;
    }

    public XMPPTCPConnection getConnection() {
        return connection;
    }

    /**
     * The field is read once into a local, so a concurrent closeConnection that sets it to null
     * cannot cause a NullPointerException between the three checks.
     */
    public boolean isLoggedIn() {
        XMPPTCPConnection c = connection;
        return c != null && c.isConnected() && c.isAuthenticated();
    }

    public int getStatus() {
        return status;
    }

    /** Logs in on a worker thread; the listener hears the result there. */
    public void login(final SIXmppAccout account, final IMLoginListener listener) {
        // Set before the worker starts, so getUsername and wakeupHeartBeat already see the new
        // account while the login runs.
        this.account = account;
        OnconIMCore.getInstance().execFThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Order matters: rooms are joined only on the new connection, and the
                    // heartbeat starts only once both succeed; when either throws, this call
                    // starts no heartbeat and the listener gets onError instead.
                    connect(account);
                    GroupManager.getInstance().joinAllRooms();
                    startHeartBeat(account);
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } catch (Exception e) {
                    Log.w(TAG, "login failed", e);
                    notifyStatusChanged(STATUS_DISCONNECTED);
                    if (listener != null) {
                        // The IM layer has no finer error kinds than its message.
                        listener.onError(null, String.valueOf(e.getMessage()));
                    }
                }
            }
        });
    }

    /**
     * Synchronized on the instance, so login, heartbeat and reconnect never build two connections
     * at once. When already logged in as the same user it returns at once: account "alice" with
     * connection user alice@domain/res has local part "alice", so nothing is rebuilt.
     */
    private synchronized void connect(SIXmppAccout account) throws Exception {
        if (isLoggedIn() && account.getUsername().equals(connection.getUser() == null ? null
                : connection.getUser().getLocalpart().toString())) {
            return;
        }
        // The old connection is dropped first, which also sets the field to null, so isLoggedIn
        // stays false until the new login completes.
        closeConnection();
        notifyStatusChanged(STATUS_CONNECTING);
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(account.getUsername(), account.getPassword())
                .setXmppDomain(SIXmppAccout.domain)
                .setHost(SIXmppAccout.host)
                .setPort(SIXmppAccout.port)
                .setResource(account.resource)
                .setSecurityMode(IMConfig.USE_SSL ? ConnectionConfiguration.SecurityMode.ifpossible
                        : ConnectionConfiguration.SecurityMode.disabled)
                .setSendPresence(true)
                .build();
        XMPPTCPConnection c = new XMPPTCPConnection(config);
        // Registered before connect, so the authenticated and closed callbacks cover this
        // connection from its first moment.
        c.addConnectionListener(new AbstractConnectionListener() {
            @Override
            public void authenticated(org.jivesoftware.smack.XMPPConnection connection, boolean resumed) {
                notifyStatusChanged(STATUS_CONNECTED);
            }

            @Override
            public void connectionClosed() {
                notifyStatusChanged(STATUS_DISCONNECTED);
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                // Tries a reconnect at once on a worker thread; further attempts come from the
                // periodic beat.
                notifyStatusChanged(STATUS_DISCONNECTED);
                // one attempt at once; the heartbeat keeps trying after that
                wakeupHeartBeat();
            }
        });
        // Filters are added before connect, so stanzas the server pushes right after login are
        // already queued.
        addListeners(c);
        // The chat helper is cleared and given this connection's Smack managers, so later sends
        // and room lookups go through the new connection.
        SIChatManager.getInstance().clear();
        SIChatManager.getInstance().setChatManager(ChatManager.getInstanceFor(c));
        SIChatManager.getInstance().setMultiChatManager(MultiUserChatManager.getInstanceFor(c));
        try {
            c.connect();
            c.login();
        } catch (Exception e) {
            c.disconnect();
            throw e;
        }
        // Published only after login succeeded, so readers of connection never get one that failed
        // to authenticate.
        connection = c;
        // A no-op when the threads survive from an earlier session, which keeps one thread per
        // queue across reconnects.
        startManageThreads();
        // The authenticated callback has already reported CONNECTED, so listeners can hear it
        // twice for one login.
        notifyStatusChanged(STATUS_CONNECTED);
    }

    /**
     * Four async listeners are added; the group and subject filters exclude each other by whether
     * the body is null, and a groupchat with neither body nor subject is queued nowhere.
     */
    private void addListeners(XMPPTCPConnection c) throws Exception {
        // Server receipts go to the one-to-one dealer whoever sends them; other system-channel
        // traffic (900) goes to the management dealers.
        final StanzaFilter chat = new ChatPacketFilter();
        final StanzaFilter from900 = new From900PacketFilter();
        c.addAsyncStanzaListener(queueTo(p2pMessages), new StanzaFilter() {
            @Override
            public boolean accept(Stanza stanza) {
                // The receipt test is applied only to chat-type messages, so a groupchat carrying
                // the same body is not taken for a receipt.
                return chat.accept(stanza) || (MessageTypeFilter.CHAT.accept(stanza) && isServerReceipt(stanza));
            }
        });
        c.addAsyncStanzaListener(queueTo(mngMessages), new StanzaFilter() {
            @Override
            public boolean accept(Stanza stanza) {
                return from900.accept(stanza) && !isServerReceipt(stanza);
            }
        });
        c.addAsyncStanzaListener(queueTo(groupMessages), new StanzaFilter() {
            @Override
            public boolean accept(Stanza stanza) {
                // MessageTypeFilter accepts only Message stanzas, so the casts here cannot fail.
                return MessageTypeFilter.GROUPCHAT.accept(stanza) && ((Message) stanza).getBody() != null;
            }
        });
        c.addAsyncStanzaListener(queueTo(subjectMessages), new StanzaFilter() {
            @Override
            public boolean accept(Stanza stanza) {
                return MessageTypeFilter.GROUPCHAT.accept(stanza) && ((Message) stanza).getBody() == null
                        && ((Message) stanza).getSubject() != null;
            }
        });
    }

    private static boolean isServerReceipt(Stanza stanza) {
        String body = ((Message) stanza).getBody();
        // The body is trimmed first, so a receipt padded with whitespace still matches the fixed
        // server receipt text.
        return body != null && "server_feedback_msg@@@ralreno-oncon@@@v1.0".equals(body.trim());
    }

    /**
     * Runs on Smack's listener threads and only appends; all handling happens later in the
     * ManageThread that owns the queue.
     */
    private static StanzaListener queueTo(final List<Message> queue) {
        return new StanzaListener() {
            @Override
            public void processStanza(Stanza packet) {
                queue.add((Message) packet);
            }
        };
    }

    /**
     * Daemon threads do not keep the process alive on their own.
     */
    private synchronized void startManageThreads() {
        if (!manageThreads.isEmpty()) {
            return;
        }
        manageThreads.add(new ManageThread(p2pMessages, ManageThread.Type.p2p));
        manageThreads.add(new ManageThread(groupMessages, ManageThread.Type.group));
        manageThreads.add(new ManageThread(mngMessages, ManageThread.Type.mng));
        manageThreads.add(new ManageThread(subjectMessages, ManageThread.Type.groupsubject));
        for (ManageThread t : manageThreads) {
            t.setDaemon(true);
            t.start();
        }
    }

    /**
     * Each thread gets both its stop flag and an interrupt, which wakes one blocked in a wait;
     * clearing the list lets the next startManageThreads create fresh threads.
     */
    private synchronized void stopManageThreads() {
        for (ManageThread t : manageThreads) {
            t.stopThread = true;
            t.interrupt();
        }
        manageThreads.clear();
    }

    /**
     * The field is nulled before disconnecting, so other threads stop using the connection at
     * once; a failing disconnect is only logged.
     */
    private synchronized void closeConnection() {
        XMPPTCPConnection c = connection;
        connection = null;
        if (c != null) {
            try {
                c.disconnect();
            } catch (Exception e) {
                Log.w(TAG, "disconnect", e);
            }
        }
    }

    /**
     * Ends the session and forgets the account. clearRes also closes the user's database, so a
     * later login starts clean.
     */
    public void logout(boolean clearRes, IMLogoutListener listener) {
        // The timer is cancelled first, so it schedules no further beat that could reconnect after
        // the connection is closed.
        stopHeartBeat();
        closeConnection();
        stopManageThreads();
        p2pMessages.clear();
        groupMessages.clear();
        mngMessages.clear();
        subjectMessages.clear();
        SIChatManager.getInstance().clear();
        account = null;
        // Only with clearRes is the user database closed; otherwise it stays open across the
        // logout.
        if (clearRes) {
            com.ralreno.oncon.api.core.im.data.IMDataDB.getInstance().close();
        }
        notifyStatusChanged(STATUS_NONE);
        // Runs on the caller's thread after all the cleanup, with no error path.
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /** Keeps the session alive: every HEARTBEAT_PERIOD the server is pinged, or the login redone. */
    public synchronized void startHeartBeat(SIXmppAccout account) {
        if (account != null) {
            this.account = account;
        }
        if (heartBeat != null) {
            return;
        }
        heartBeat = new Timer("im-heartbeat", true);
        heartBeat.schedule(new TimerTask() {
            @Override
            public void run() {
                beat();
            }
        }, HEARTBEAT_PERIOD, HEARTBEAT_PERIOD);
    }

    private synchronized void stopHeartBeat() {
        if (heartBeat != null) {
            heartBeat.cancel();
            heartBeat = null;
        }
    }

    /** Runs one heartbeat now (network or phone state changed). */
    public void wakeupHeartBeat() {
        // Does nothing while logged out, so a network change without a session triggers no
        // connect.
        if (account == null) {
            return;
        }
        OnconIMCore.getInstance().execFThread(new Runnable() {
            @Override
            public void run() {
                beat();
            }
        });
    }

    /**
     * Reads the account once; if logout runs meanwhile, this beat still uses the value it read.
     */
    private void beat() {
        SIXmppAccout a = account;
        if (a == null) {
            return;
        }
        try {
            XMPPTCPConnection c = connection;
            // pingMyServer(false) pings without notifying ping-failed listeners; an authenticated
            // connection that answers ends the beat with no further work.
            if (c != null && c.isAuthenticated() && PingManager.getInstanceFor(c).pingMyServer(false)) {
                return;
            }
            // connect keeps the current connection when it still counts as logged in for this
            // user, and otherwise builds a new one; rooms are joined again after it returns.
            connect(a);
            GroupManager.getInstance().joinAllRooms();
        } catch (Exception e) {
            Log.w(TAG, "heartbeat reconnect failed", e);
            notifyStatusChanged(STATUS_DISCONNECTED);
        }
    }

    /** Drops the current connection and logs in again with the current account. */
    public void reconnect() {
        // Read once so the worker uses the account current at the time of the call.
        final SIXmppAccout a = account;
        if (a == null) {
            return;
        }
        OnconIMCore.getInstance().execFThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Closing first makes connect skip its already-logged-in shortcut, so a new
                    // session is always built.
                    closeConnection();
                    connect(a);
                    GroupManager.getInstance().joinAllRooms();
                } catch (Exception e) {
                    Log.w(TAG, "reconnect failed", e);
                    notifyStatusChanged(STATUS_DISCONNECTED);
                }
            }
        });
    }

    /**
     * Called from worker, Smack and timer threads; every status goes through here so the status
     * field and listeners agree.
     */
    public void notifyStatusChanged(int status) {
        this.status = status;
        ArrayList<SIXmppConnectionListener> listeners = ListenerManager.getInstance().getmConnectionListeners();
        if (listeners == null) {
            return;
        }
        // Iterates over a copy, so listeners may add or remove listeners while being notified; an
        // exception in one is logged and the rest still run.
        ArrayList<SIXmppConnectionListener> copy = new ArrayList<SIXmppConnectionListener>(listeners);
        for (SIXmppConnectionListener l : copy) {
            try {
                if (l != null) {
                    l.loginStatusChanged(status, "");
                }
            } catch (Exception e) {
                Log.w(TAG, "listener", e);
            }
        }
    }
}
