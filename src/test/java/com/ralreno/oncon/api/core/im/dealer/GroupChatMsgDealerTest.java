/*
 * Runs group chat end to end against the stub servers: the app logs in as ME and creates a group
 * with PEER, and PEER, a plain XMPP connection, joins the room after the notice from 900. Every
 * test starts with makeGroup, which also stores the peer connection in a field so tearDown can
 * close it. Delivery is checked on both sides: at the peer through stanza collectors, and in the
 * app through the local database and thread map. Those are polled with waitFor because messages
 * are handled on other threads.
 */
package com.ralreno.oncon.api.core.im.dealer;

import static com.ralreno.oncon.api.core.im.ImTestSupport.*;
import static org.junit.Assert.*;

import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.ImTestSupport;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.GroupManager;
import com.ralreno.oncon.api.core.im.manager.MsgManager;

import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.Servers;
import stubs.server.im.ImServer;
import unnamed.ApiResult;
import unnamed.ImData;
import unnamed.ImManager;

/** Group chat (C4): the app makes a group, its text reaches the member, the own echo marks it arrived. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatMsgDealerTest {

    /**
     * Numbers of the two accounts that ImTestSupport.start registers, one for the app and one for
     * the peer connection.
     */
    static final String ME = "13705000011";
    static final String PEER = "13705000012";

    Servers s;
    /**
     * Set by makeGroup and closed in tearDown, so it stays null if a test fails before the peer
     * logs in.
     */
    XMPPTCPConnection peer;

    @Before
    public void setUp() throws Exception {
        s = ImTestSupport.start(ME, PEER);
    }

    @After
    public void tearDown() {
        ImTestSupport.end(peer);
    }

    /** The app makes a group with the peer, who hears of it from 900 and joins its room. */
    private MultiUserChat makeGroup() throws Exception {
        appLogin(ME);
        peer = peerLogin(s, PEER);
        // The collector is made before createGroup so that a notice that comes back quickly is not
        // lost. It matches on the body's type and subtype fields, and String.valueOf turns a null
        // body into "null" instead of throwing.
        StanzaCollector joined = peer.createStanzaCollector((Stanza st) -> st instanceof Message
                && String.valueOf(((Message) st).getBody()).contains("type=15|||subtype=1"));

        SIXmppGroupInfo group = new SIXmppGroupInfo();
        group.name = "Team 5";
        group.addMember(PEER);
        // createGroup fills in group.groupid, which the following lines read; the app itself is
        // already an occupant of the room when this returns.
        ApiResult created = GroupManager.getInstance().createGroup(group);
        assertTrue(created.isSuccess());
        final String gid = group.groupid;
        assertTrue(s.im.roomOccupants(gid).contains(ME));
        // the member hears of it from 900 and joins the room
        Message notice = joined.nextResult(10000);
        assertNotNull(notice);
        assertTrue(notice.getBody().contains("groupId=" + gid));
        // The room JID is the group id as local part on the server's conference domain, which is
        // the same address the app joined.
        MultiUserChat room = MultiUserChatManager.getInstanceFor(peer)
                .getMultiUserChat(JidCreate.entityBareFrom(gid + "@" + s.im.conferenceDomain()));
        room.join(Resourcepart.from(PEER));
        return room;
    }

    @Test
    public void groupTextReachesMembersAndEchoMarksArrived() throws Exception {
        MultiUserChat room = makeGroup();
        // The room's local part is the group id, so it doubles as the thread key in the app's
        // database.
        final String gid = room.getRoom().getLocalpart().toString();
        StanzaCollector got = peer.createStanzaCollector((Stanza st) ->
                st instanceof Message && "hello team".equals(((Message) st).getBody()));
        // The app's message id is the stanza id on the wire, which lets the next lines match the
        // peer's copy to the app's stored row.
        final SIXmppMessage sent = ImManager.getInstance().getMucChatManager().createChat(gid).sendTextMessage("hello team", null);
        Message atPeer = got.nextResult(10000);
        assertNotNull(atPeer);
        assertEquals(sent.id, atPeer.getStanzaId());
        // The status turns to ARRIVED only after the room echoes the app's own message back to it.
        waitFor(() -> IMDataDB.getInstance().queryMessageOfThreadById(gid, sent.id).status
                == SIXmppMessage.SendStatus.STATUS_ARRIVED);

        Message answer = room.createMessage();
        answer.setBody("hello from the member");
        room.sendMessage(answer);
        // A member's message is stored under the group thread with its stanza id, and its sender
        // is the member's number, not the room's address.
        waitFor(() -> IMDataDB.getInstance().queryMessageOfThreadById(gid, answer.getStanzaId()) != null);
        SIXmppMessage stored = IMDataDB.getInstance().queryMessageOfThreadById(gid, answer.getStanzaId());
        assertEquals(PEER, stored.from);
        assertEquals(SIXmppMessage.SourceType.RECEIVE_MESSAGE, stored.sourceType);
        waitFor(() -> ImData.getInstance().getThreadMap().containsKey(gid));
    }

    @Test
    public void groupReadListComesFromMembersReadRecords() throws Exception {
        MultiUserChat room = makeGroup();
        final String gid = room.getRoom().getLocalpart().toString();
        final SIXmppMessage sent = ImManager.getInstance().getMucChatManager().createChat(gid).sendTextMessage("read me", null);
        waitFor(() -> IMDataDB.getInstance().queryMessageOfThreadById(gid, sent.id).status
                == SIXmppMessage.SendStatus.STATUS_ARRIVED);
        final AtomicReference<SIXmppMessage> told = new AtomicReference<>();
        // The callback gets the updated message; the AtomicReference carries it from that thread
        // to the waiting test thread.
        MsgManager.getInstance().getMessageReadids(gid, sent, (thread, m) -> told.set(m));
        waitFor(() -> told.get() != null);
        // One member, the peer, has not read it yet, so the unread count is "1".
        assertEquals("1", told.get().noread_count);

        // the member's client sends its read record to 900 (BaseMsgDealer.sendReadMessage)
        peer.sendStanza(chat(s, "900", ImServer.EXT_PREFIX + "|||type=25|||operator=" + PEER + "|||target=" + gid
                + "|||msgid=" + sent.id + "|||chattype=1|||optime=" + System.currentTimeMillis()));
        // The nested maps are read while holding the store's monitor, and the empty defaults give
        // false rather than an exception while the group or message has no read record yet.
        waitFor(() -> {
            synchronized (s.http.store()) {
                return s.http.store().groupReads.getOrDefault(gid, Collections.emptyMap())
                        .getOrDefault(sent.id, Collections.emptySet()).contains(PEER);
            }
        });
        // Cleared so the next wait only ends on the second answer, not on the one kept from the
        // first query.
        told.set(null);
        MsgManager.getInstance().getMessageReadids(gid, sent, (thread, m) -> told.set(m));
        waitFor(() -> told.get() != null);
        // After the peer's read record the count falls from "1" to "0" and the status becomes
        // READED.
        assertEquals("0", told.get().noread_count);
        assertEquals(SIXmppMessage.SendStatus.STATUS_READED, told.get().status);
    }

    @Test
    public void memberMessageWhileIAmAwayArrivesAtLogin() throws Exception {
        MultiUserChat room = makeGroup();
        final String gid = room.getRoom().getLocalpart().toString();
        // Without an argument only the app's session ends; the peer stays in the room to send
        // while the app is away.
        ImTestSupport.end(); // the app session ends
        // Waiting until ME has left the room makes the next message go to the offline queue
        // instead of a live occupant.
        waitFor(() -> !s.im.roomOccupants(gid).contains(ME));
        Message away = room.createMessage();
        away.setBody("while you were away");
        room.sendMessage(away);
        waitFor(() -> s.im.offlineCount(ME) > 0);

        appLogin(ME);
        waitFor(() -> IMDataDB.getInstance().queryMessageOfThreadById(gid, away.getStanzaId()) != null);
        // After login the app both fetches the queued message and joins the stored group's room
        // again.
        waitFor(() -> s.im.roomOccupants(gid).contains(ME)); // the stored group's room is joined again
    }
}
