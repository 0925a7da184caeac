package com.ralreno.oncon.api.core.sip.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralreno.oncon.TestServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Servers;

/** H3: the SIP side's XML queries: missed calls and offline messages, the network of a user. */
@RunWith(RobolectricTestRunner.class)
public class MissedcallManagerTest {

    @Test
    public void missedCallsAreReadOnceWithCallerAndTime() throws Exception {
        Servers s = TestServers.start();
        String me = s.http.addUser("13710000011", "pw123456", "Callee").id;
        s.http.addMissedCall("13710000011", "13710000012");
        s.http.addMissedCall("13710000011", "13710000013");

        MissedcallManager query = new MissedcallManager(me);
        assertTrue(query.execute());
        assertEquals("2", query.getLostcalls());
        assertEquals("0", query.getLostmsgs());
        assertEquals(2, query.missedCalls.size());
        assertEquals("13710000012", query.missedCalls.get(0).getCaller());
        assertEquals("13710000013", query.missedCalls.get(1).getCaller());
        assertTrue(query.missedCalls.get(1).getCalltime().length() > 0);

        MissedcallManager again = new MissedcallManager(me);
        assertTrue(again.execute());
        assertEquals("0", again.getLostcalls());
        assertEquals(0, again.missedCalls.size());
    }

    @Test
    public void networkOfAUserAndOfNoOne() throws Exception {
        Servers s = TestServers.start();
        String id = s.http.addUser("13710000021", "pw123456", "Roamer").id;
        synchronized (s.http.store()) {
            s.http.store().networks.put(id, "wifi");
        }
        NetworkGetManager query = new NetworkGetManager(id);
        assertTrue(query.execute());
        assertEquals("0", query.getStatus());
        assertEquals("wifi", query.getResult());
        NetworkGetManager nobody = new NetworkGetManager("no-such-user");
        assertTrue(nobody.execute());
        assertEquals("1", nobody.getStatus());
    }
}
