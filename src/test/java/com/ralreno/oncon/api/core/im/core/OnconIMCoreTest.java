/*
 * Exercises one-to-one chat between the app's IM core and the stub IM server. A Smack peer stands
 * in for the other user. The tests cover sending, with the receipt marking the message arrived,
 * and receiving, with storage, the thread map and a notification. They also cover offline delivery
 * at the next login, where the last message triggers a read-state sync. Finally they cover a send
 * failing while disconnected and a reconnect after a connectivity broadcast.
 */
package com.ralreno.oncon.api.core.im.core;

import static com.ralreno.oncon.api.core.im.ImTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.core.im.ImTestSupport;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;

import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.server.Servers;
import unnamed.ImData;
import unnamed.ImManager;

/** One-to-one messages through the app's IM core and the IM replacement (C1-C3, C6). */
@RunWith(RobolectricTestRunner.class)
public class OnconIMCoreTest {

    static final String ME = "13705000001";
    static final String PEER = "13705000002";

    /**
     * Set up fresh for each test. The peer stays null in tests that never log one in, and end
     * skips null peers.
     */
    Servers s;
    XMPPTCPConnection peer;

    @Before
    public void setUp() throws Exception {
        // Makes both users and resets the IM state before every test.
        s = ImTestSupport.start(ME, PEER);
    }

    @After
    public void tearDown() {
        ImTestSupport.end(peer);
    }

    @Test
    public void textGoesBothWaysStoredAndMarkedArrived() throws Exception {
        appLogin(ME);
        peer = peerLogin(s, PEER);

        // The collector is created before sending, so the message cannot arrive before anything is
        // listening for it.
        StanzaCollector got = peer.createStanzaCollector((Stanza st) ->
                st instanceof Message && "hello peer".equals(((Message) st).getBody()));
        final SIXmppMessage sent = ImManager.getInstance().getChatManager().createChat(PEER).sendTextMessage("hello peer", null);
        Message atPeer = got.nextResult(10000);
        assertNotNull(atPeer);
        // The id the app gives the sent message is the stanza id the peer receives.
        assertEquals(sent.id, atPeer.getStanzaId());
        // the server receipt (same id) marks it arrived
        waitFor(() -> IMDataDB.getInstance().queryMessageOfThreadById(PEER, sent.id).status
                == SIXmppMessage.SendStatus.STATUS_ARRIVED);

        // The answer is built addressed to the app's user, and its id is kept to find the stored
        // copy.
        Message answer = chat(s, ME, "hello app");
        peer.sendStanza(answer);
        final String id = answer.getStanzaId();
        // Incoming messages are stored under the sender's thread.
        waitFor(() -> IMDataDB.getInstance().queryMessageOfThreadById(PEER, id) != null);
        SIXmppMessage stored = IMDataDB.getInstance().queryMessageOfThreadById(PEER, id);
        assertEquals("hello app", stored.textContent);
        assertEquals(SIXmppMessage.SourceType.RECEIVE_MESSAGE, stored.sourceType);
        // The in-memory thread map must also show this message as the thread's latest.
        waitFor(() -> ImData.getInstance().getThreadMap().containsKey(PEER)
                && id.equals(ImData.getInstance().getThreadMap().get(PEER).getLatestMessage().id));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification whose text contains the body must be posted.
        waitFor(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(n ->
                String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("hello app")));
    }

    @Test
    public void afterLogoutMessagesArriveAtLoginAndTheLastOneSyncs() throws Exception {
        appLogin(ME);
        ImTestSupport.end(); // the app session ends (AppSessionManager: ImManager.clearSession, ImData.release)
        // Waits until the server sees the app offline, so the peer's messages are queued for
        // later.
        waitFor(() -> !s.im.isOnline(ME));
        peer = peerLogin(s, PEER);
        Message first = chat(s, ME, "while you were away 1");
        Message last = chat(s, ME, "while you were away 2");
        peer.sendStanza(first);
        peer.sendStanza(last);
        waitFor(() -> s.im.offlineCount(ME) >= 2);
        // The baseline, so only syncs caused by this login count.
        final int syncsBefore = Collections.frequency(s.http.requestTypes(), "get_msg_status");

        // Copied before it is read, because the listener can still be adding to it.
        final List<SIXmppMessage> heard = Collections.synchronizedList(new ArrayList<SIXmppMessage>());
        ImManager.getInstance().addReceivedMessageListener(new SIXmppReceiveMessageListener() {
            @Override
            public void receiveMessage(String thread, SIXmppMessage m) {
                heard.add(m);
            }

            @Override
            public void viewMessage(String thread, ArrayList<SIXmppMessage> list) {
            }
        });
        appLogin(ME);

        waitFor(() -> IMDataDB.getInstance().queryMessageOfThreadById(PEER, last.getStanzaId()) != null
                && IMDataDB.getInstance().queryMessageOfThreadById(PEER, first.getStanzaId()) != null);
        assertEquals(0, s.im.offlineCount(ME));
        SIXmppMessage a = null;
        SIXmppMessage b = null;
        // Picks out each message by stanza id. If one was never heard, it stays null and its
        // assert throws.
        for (SIXmppMessage m : new ArrayList<>(heard)) {
            a = first.getStanzaId().equals(m.id) ? m : a;
            b = last.getStanzaId().equals(m.id) ? m : b;
        }
        // Only the last message of the offline batch carries the last-offline mark.
        assertFalse(a.isLastOffline());
        assertTrue(b.isLastOffline());
        // the last-offline marker makes ImData sync read states (get_msg_status) and rooms
        waitFor(() -> Collections.frequency(s.http.requestTypes(), "get_msg_status") > syncsBefore);
    }

    @Test
    public void sendWhileDisconnectedFailsAndNetworkChangeReconnects() throws Exception {
        appLogin(ME);
        // Drops the app's connection directly, with no logout.
        ConnectionManager.getInstance().getConnection().disconnect();
        waitFor(() -> !s.im.isOnline(ME));
        final SIXmppMessage lost = ImManager.getInstance().getChatManager().createChat(PEER).sendTextMessage("lost", null);
        // A send while disconnected ends stored as STATUS_ERROR.
        waitFor(() -> IMDataDB.getInstance().queryMessageOfThreadById(PEER, lost.id).status
                == SIXmppMessage.SendStatus.STATUS_ERROR);

        http(s, "login", "username", ME, "password", PWD); // meanwhile I log in on another device too
        // the network comes back (NetworkManager): the heartbeat logs in again with this device's token
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Both the client and the server must see the app logged in again.
        waitFor(() -> ConnectionManager.getInstance().isLoggedIn() && s.im.isOnline(ME));
    }
}
