/*
 * Covers the incoming-conference screen, which a type 178 IM system message opens. invite() sends
 * one, checks the started intent and builds the activity from it. The tests then read the reply
 * the HTTP server stored for this user: "1" for accept, "0" for decline. They also check the
 * notification, the conference start, a busy answer while already in a conference, a decline on
 * timeout, and closing without a reply when a type 179 accept arrives. Setup and teardown both
 * clear the current conference, so a conference left by one test cannot make the next invite look
 * busy.
 */
package com.ralreno.oncon.app.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.ralreno.oncon.api.core.im.ImTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.core.im.ImTestSupport;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import stubs.server.Servers;
import stubs.server.Store;
import unnamed.ConfManager;
import unnamed.ConfigConstants;
import unnamed.UserSession;

/** H1: a conference invite over IM opens the incoming screen; accept, reject and timeout answer the server. */
@RunWith(RobolectricTestRunner.class)
public class IncomingConfActivityTest {
    private static final String HOST = "13710000001";
    private static final String ME = "13710000002";
    private Servers s;
    private Application app;

    @Before
    public void logIn() throws Exception {
        // Starts servers that know the host and this user.
        s = ImTestSupport.start(HOST, ME);
        app = RuntimeEnvironment.getApplication();
        // Grants camera and microphone before the screen opens, so the activity finds both
        // permissions already granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ImTestSupport.appLogin(ME);
        // A conference left over would make the first invite look busy.
        ConfManager.clearCurrentConf();
    }

    @After
    public void logOut() {
        ConfManager.clearCurrentConf();
        ImTestSupport.end();
    }

    /** The host invites me over IM; returns the screen the invite opened. */
    private ActivityController<IncomingConfActivity> invite(String confId) throws Exception {
        // Builds the body from "|||"-separated key=value pairs: type 178, the host as caller, and
        // confId as both conference and meeting id.
        s.im.sendSystemMessage("900", UserSession.getInstance().getAccount(), "000|||type=178|||caller=" + HOST
                + "|||confid=" + confId + "|||meetingid=" + confId + "|||bizid=biz" + confId
                + "|||sendtime=" + System.currentTimeMillis());
        // A one-element array lets the lambda keep the intent. Polling stops once one is found,
        // because each getNextStartedActivity call consumes it.
        Intent[] opened = new Intent[1];
        waitFor(() -> opened[0] != null || (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(IncomingConfActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(HOST, opened[0].getStringExtra("caller"));
        assertEquals(confId, opened[0].getStringExtra("meetingId"));
        return Robolectric.buildActivity(IncomingConfActivity.class, opened[0]).setup();
    }

    /**
     * Returns this user's reply to the conference, keyed by mobile, or null until the app has
     * answered. The store is read under its own lock.
     */
    private String reply(String confId) {
        synchronized (s.http.store()) {
            Store.Conference c = s.http.store().conferences.get(confId);
            return c.replies.get(s.http.store().findUser(ME).mobile);
        }
    }

    @Test
    public void acceptedInviteEntersTheConferenceAndTheServerSeesTheReply() throws Exception {
        String confId = s.http.addConference("Weekly", HOST, ME);
        // Records the host's offline queue size now, so the accept record can later be counted as
        // exactly one more.
        int queued = s.im.offlineCount(HOST);
        IncomingConfActivity activity = invite(confId).get();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The incoming notification is posted under the id R.string.sipcal_conf_incoming and is
        // cancelled on accept.
        assertNotNull(shadowOf(nm).getNotification(R.string.sipcal_conf_incoming));
        activity.findViewById(R.id.accept).performClick();
        waitFor(activity::isFinishing);
        assertNull(shadowOf(nm).getNotification(R.string.sipcal_conf_incoming));
        waitFor(() -> reply(confId) != null);
        assertEquals("1", reply(confId));
        // On accept, the conference is started through the action_conf action, with the conference
        // id in ROOMID.
        Intent conf = shadowOf(activity).getNextStartedActivity();
        assertNotNull(conf);
        assertEquals(activity.getString(R.string.action_conf), conf.getAction());
        assertEquals(confId, conf.getStringExtra("ROOMID"));
        // the host, offline, gets the accept record (179) when back
        waitFor(() -> s.im.offlineCount(HOST) == queued + 1);

        // while in it, an invite to another conference is answered busy and opens nothing
        String other = s.http.addConference("Other", HOST, ME);
        // Sends the same kind of invite for a second conference. Because the first conference is
        // current, the app answers "0" and starts no screen.
        s.im.sendSystemMessage("900", UserSession.getInstance().getAccount(), "000|||type=178|||caller=" + HOST
                + "|||confid=" + other + "|||meetingid=" + other + "|||bizid=b|||sendtime=" + System.currentTimeMillis());
        waitFor(() -> reply(other) != null);
        assertEquals("0", reply(other));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void rejectedAndUnansweredInvitesAreDeclinedOnTheServer() throws Exception {
        String confId = s.http.addConference("Review", HOST, ME);
        ActivityController<IncomingConfActivity> closing = invite(confId);
        IncomingConfActivity activity = closing.get();
        activity.findViewById(R.id.hangUp).performClick();
        waitFor(() -> reply(confId) != null);
        assertEquals("0", reply(confId));
        waitFor(activity::isFinishing);
        // Takes the rejected screen through to destroy before the next invite, so it plays no part
        // in the timeout case.
        closing.pause().stop().destroy();

        // Shortens the static timeout to 1000 ms so the unanswered screen declines within
        // waitFor's 10 s limit. The finally block restores it because the field is shared by all
        // tests.
        long timeout = ConfigConstants.INCOMING_CONF_TIMEOUT;
        ConfigConstants.INCOMING_CONF_TIMEOUT = 1000;
        try {
            String late = s.http.addConference("Late", HOST, ME);
            IncomingConfActivity unanswered = invite(late).get();
            waitFor(() -> reply(late) != null);
            assertEquals("0", reply(late));
            waitFor(unanswered::isFinishing);
        } finally {
            ConfigConstants.INCOMING_CONF_TIMEOUT = timeout;
        }
    }

    @Test
    public void answerFromAnotherTerminalClosesTheScreenWithoutReplying() throws Exception {
        String confId = s.http.addConference("Standup", HOST, ME);
        IncomingConfActivity activity = invite(confId).get();
        // Opens a separate XMPP connection logged in as the host.
        XMPPTCPConnection host = ImTestSupport.peerLogin(s, HOST);
        try {
            // Sends a type 179 conf_accept record naming this user as callee. The screen must
            // close, and the reply staying null shows the app posted no answer of its own.
            host.sendStanza(ImTestSupport.chat(s, ME, "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=179|||caller=" + HOST
                    + "|||callee=" + ME + "|||status=conf_accept|||confid=" + confId + "|||meetingid=" + confId
                    + "|||bizid=biz" + confId));
            waitFor(activity::isFinishing);
            assertNull(reply(confId));
        } finally {
            // Closes the peer connection even when an assertion fails.
            ImTestSupport.end(host);
        }
    }
}
