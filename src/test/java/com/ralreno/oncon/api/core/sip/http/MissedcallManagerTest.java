package com.ralreno.oncon.api.core.sip.http;

import static com.ralreno.oncon.api.core.im.ImTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralreno.oncon.api.core.im.ImTestSupport;
import com.ralreno.oncon.api.core.im.core.UserNetInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Servers;

/**
 * H3: the SIP side's XML queries, answered from what the servers saw: invites that ended
 * unanswered are missed calls, the IM offline queue gives the offline messages, and the network is
 * the one the app reported.
 */
@RunWith(RobolectricTestRunner.class)
public class MissedcallManagerTest {
    private static final String HOST = "13710000012";
    private static final String ME = "13710000011";

    @After
    public void logOut() {
        ImTestSupport.end();
    }

    @Test
    public void unansweredInviteIsAMissedCallReadOnceAndOfflineMessagesCount() throws Exception {
        Servers s = ImTestSupport.start(HOST, ME);
        ImTestSupport.appLogin(ME);
        String me = s.http.user(ME).id;
        String confId = s.http.addConference("Missed", HOST, ME);
        int queued = s.im.offlineCount(HOST);
        // an invite of four minutes ago ends unanswered: the app answers the caller "overtime" (179)
        s.im.sendSystemMessage("900", ME, "000|||type=178|||caller=" + HOST + "|||confid=" + confId + "|||meetingid="
                + confId + "|||bizid=b|||sendtime=" + (System.currentTimeMillis() - 240000));
        waitFor(() -> {
            synchronized (s.http.store()) {
                return s.http.store().missedCalls.containsKey(me);
            }
        });

        MissedcallManager query = new MissedcallManager(me);
        assertTrue(query.execute());
        assertEquals("1", query.getLostcalls());
        assertEquals(HOST, query.missedCalls.get(0).getCaller());
        assertTrue(query.missedCalls.get(0).getCalltime().length() > 0);
        MissedcallManager again = new MissedcallManager(me);
        assertTrue(again.execute());
        assertEquals("0", again.getLostcalls());
        assertEquals(0, again.missedCalls.size());

        // the caller, offline, has the answer waiting in its queue
        MissedcallManager host = new MissedcallManager(s.http.user(HOST).id);
        assertTrue(host.execute());
        assertEquals(String.valueOf(queued + 1), host.getLostmsgs());
    }

    @Test
    public void networkIsTheOneTheAppReportedAndNoOneHasNone() throws Exception {
        Servers s = ImTestSupport.start(ME);
        ImTestSupport.appLogin(ME); // the push token report tells the network too
        String me = s.http.user(ME).id;
        waitFor(() -> {
            synchronized (s.http.store()) {
                return s.http.store().networks.containsKey(me);
            }
        });
        NetworkGetManager query = new NetworkGetManager(me);
        assertTrue(query.execute());
        assertEquals("0", query.getStatus());
        assertEquals(UserNetInfo.getInstance().getNetType(), query.getResult());
        NetworkGetManager nobody = new NetworkGetManager("no-such-user");
        assertTrue(nobody.execute());
        assertEquals("1", nobody.getStatus());
    }
}
