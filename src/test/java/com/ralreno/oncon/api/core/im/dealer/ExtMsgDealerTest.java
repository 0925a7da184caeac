/*
 * Tests how the app handles the system messages that user 900 sends. One test creates, changes and
 * dissolves a group through the HTTP stub. One test marks a sent message read from a peer's read
 * report. Two tests each expect a sign-in-again dialog: one after a password change, one after a
 * login on another device. The last test feeds extension types straight to the dealer. Most tests
 * log the app in and then wait on IMDataDB, the stub's room state or the latest dialog.
 */
package com.ralreno.oncon.api.core.im.dealer;

import static com.ralreno.oncon.api.core.im.ImTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;
import com.ralreno.oncon.api.core.im.ImTestSupport;
import com.ralreno.oncon.api.core.im.data.IMDataDB;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.AlertDialog;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.server.Servers;
import stubs.server.im.ImServer;
import unnamed.ConfirmDialog;
import unnamed.DateUtil;
import unnamed.ImManager;
import unnamed.UserSession;

/** 900 messages (C5): the HTTP side's group actions (type 15, group notices), peer read (type 25), password change (41). */
@RunWith(RobolectricTestRunner.class)
public class ExtMsgDealerTest {

    static final String ME = "13705000021";
    static final String OWNER = "13705000022";
    static final String THIRD = "13705000023";
    /**
     * Has its own user, because the password-change test changes this user's password.
     */
    static final String PWD_USER = "13705040041";

    Servers s;

    @Before
    public void setUp() throws Exception {
        s = ImTestSupport.start(ME, OWNER, THIRD, PWD_USER);
    }

    @After
    public void tearDown() {
        ImTestSupport.end();
    }

    @Test
    public void addedToAGroupThenDissolved() throws Exception {
        appLogin(ME);
        // The owner's HTTP login gives the sessionid that the group calls need.
        Map<String, Object> owner = http(s, "login", "username", OWNER, "password", ImTestSupport.PWD);
        // Creates the group with the app's user as its only invited member. The response's groupid
        // identifies it from then on.
        Map<String, Object> made = http(s, "chatroom_create", "sessionid", owner.get("sessionid"), "name", "Owners",
                "members", Collections.singletonList(ME));
        final String gid = String.valueOf(made.get("groupid"));

        // type 15/1: the group is fetched and stored, its room joined, the notice kept in its thread
        waitFor(() -> IMDataDB.getInstance().getGroupById(gid) != null && s.im.roomOccupants(gid).contains(ME));
        assertEquals("Owners", IMDataDB.getInstance().getGroupById(gid).name);
        // The group's thread holds exactly one message: the notice.
        waitFor(() -> IMDataDB.getInstance().queryMsgCount(gid) == 1);

        // group notices: a member invited, then leaving
        http(s, "chatroom_invite", "sessionid", owner.get("sessionid"), "groupid", gid,
                "members", Collections.singletonList(THIRD));
        // The invite updates the stored member list.
        waitFor(() -> IMDataDB.getInstance().getGroupById(gid).getAllMembers().contains(THIRD));
        // The leave request is made by mobile, without a session.
        http(s, "m1_chatroom_leave", "mobile", THIRD, "groupid", gid);
        waitFor(() -> !IMDataDB.getInstance().getGroupById(gid).getAllMembers().contains(THIRD));

        // type 15/2: the group is dropped and the room left
        http(s, "m1_chatroom_destroy", "sessionid", owner.get("sessionid"), "mobile", OWNER, "groupid", gid);
        waitFor(() -> IMDataDB.getInstance().getGroupById(gid) == null);
        waitFor(() -> !s.im.roomOccupants(gid).contains(ME));
        // Once dissolved, the stub keeps no members for the room.
        assertTrue(s.im.roomMembers(gid).isEmpty());
    }

    @Test
    public void peerReadRecordMarksMySentMessageRead() throws Exception {
        appLogin(ME);
        // OWNER connects as a Smack peer so it can send the read report.
        XMPPTCPConnection peer = peerLogin(s, OWNER);
        try {
            final SIXmppMessage sent = ImManager.getInstance().getChatManager().createChat(OWNER).sendTextMessage("seen?", null);
            waitFor(() -> IMDataDB.getInstance().queryMessageOfThreadById(OWNER, sent.id).status
                    == SIXmppMessage.SendStatus.STATUS_ARRIVED);
            // the peer's client reports the read to 900, which tells me as type 25
            peer.sendStanza(chat(s, "900", ImServer.EXT_PREFIX + "|||type=25|||operator=" + OWNER + "|||target=" + ME
                    + "|||msgid=" + sent.id + "|||chattype=0|||optime=" + (System.currentTimeMillis() + 1000)));
            // A type-25 report naming the sent id, with an optime one second ahead, must move the
            // message to STATUS_READED.
            waitFor(() -> IMDataDB.getInstance().queryMessageOfThreadById(OWNER, sent.id).status
                    == SIXmppMessage.SendStatus.STATUS_READED);
        } finally {
            // Disconnected here because tearDown's end receives no peer.
            peer.disconnect();
        }
    }

    @Test
    public void passwordChangedElsewhereAsksToSignInAgain() throws Exception {
        // Clears any session state from earlier tests before logging in as this user.
        UserSession.getInstance().reset();
        appLogin(PWD_USER);
        // A BaseActivity is running when the notice comes in.
        Robolectric.buildActivity(BaseActivity.class).setup();
        Map<String, Object> other = http(s, "login", "username", PWD_USER, "password", ImTestSupport.PWD);
        // A second session of the same user changes the password to "654321".
        http(s, "update_password", "sessionid", other.get("sessionid"), "mobile", PWD_USER, "password", "654321");
        // changed by another session: 900 type 41 here, ImData asks to sign in again
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        // The dialog's text must be the resource for a password changed on another terminal.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.im_pwd_changed_other_terminal),
                String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
    }

    @Test
    public void loginOnAnotherDeviceAfterThisLoginAsksToSignInAgain() throws Exception {
        appLogin(ME);
        Robolectric.buildActivity(BaseActivity.class).setup();
        // the other device logged in a second after this session did; the push comes later
        String optime = DateUtil.formatTime(new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH)
                .parse(UserSession.getInstance().getLoginTime()).getTime() + 1000);
        // The login time is parsed and one second added to give the other device's optime. The
        // sleep lets that time pass before the push is sent.
        Thread.sleep(1500);
        // A type-40 message from 900 names this user but a different device.
        s.im.sendSystemMessage("900", ME, ImServer.EXT_PREFIX + "|||type=40|||username=" + UserSession.getInstance().getUsername()
                + "|||devUUID=other-device|||devGID=1|||optime=" + optime);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void messagesHandledWithoutFeedbackReachTheListenersAsWithIt() throws Exception {
        // Collects the content type name of each delivered message.
        List<String> got = new ArrayList<>();
        SIXmppReceiveMessageListener listener = new SIXmppReceiveMessageListener() {
            public void receiveMessage(String threadID, SIXmppMessage message) { got.add(message.contentType.name()); }
            public void viewMessage(String threadID, ArrayList<SIXmppMessage> messages) { }
        };
        // The listener is registered on ListenerManager directly, with no login.
        ListenerManager.getInstance().addReceiverMessageListener(listener);
        // Each message comes from 900 at the stub's domain and carries only the prefix and its
        // type.
        for (String type : new String[]{"66", "67", "70", "71"}) {
            Message m = chat(s, ME, ImServer.EXT_PREFIX + "|||type=" + type);
            m.setFrom(JidCreate.from("900@" + s.im.domain()));
            new ExtMsgDealer().handleMsgNoFeedback(m);
        }
        // Removed before asserting, so the listener does not stay registered.
        ListenerManager.getInstance().removeReceiverMessageListener(listener);
        // All four types arrive once each, in the order they were fed.
        assertEquals("[TYPE_CONF_66, TYPE_LIVE_67, TYPE_70, TYPE_71]", got.toString());
    }
}
