/*
 * Checks that conference signals, pushed as IM system messages from sender 900, update
 * ConfManager's conference state and reach a registered ConfListener. The test logs in ME,
 * registers the listener, sends signals built by signal and members, and waits on either
 * ConfManager state or the events list the listener fills. After each test, logOut unregisters the
 * listener and ends the session.
 */
package unnamed;

import static com.ralreno.oncon.api.core.im.ImTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.ralreno.oncon.api.core.im.ImTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.Servers;

/** H2: live conference state sent over IM (type 22 from 900) reaches a ConfListener. */
@RunWith(RobolectricTestRunner.class)
public class ConfManagerTest {
    private static final String HOST = "13710000031";
    private static final String ME = "13710000032";
    private static final String THIRD = "13710000033";
    private final List<String> events = java.util.Collections.synchronizedList(new ArrayList<>());
    private final ConfListener listener = new ConfListener() {
        @Override
        public void onConfEvent(String confId, String event, List<ConfMember> members) {
            // Each event is recorded as "confId event", plus the first member's mobile when
            // members are given, for example "c123 addMem 13710000033".
            events.add(confId + " " + event + (members == null || members.isEmpty() ? "" : " " + members.get(0).mobile));
        }

        @Override
        public void onConfEnded(String confId) {
            events.add(confId + " ended");
        }
    };

    /**
     * Builds a Base64 JSON member array. For "13710000031", substring(9) gives "31", so the
     * nickname is "N31". The role is "1" only for HOST. NO_WRAP keeps the text on one line inside
     * the pipe-separated signal.
     */
    private static String members(String... mobiles) throws Exception {
        JSONArray a = new JSONArray();
        for (String m : mobiles) {
            a.put(new JSONObject().put("mobile", m).put("nickname", "N" + m.substring(9)).put("role", m.equals(HOST) ? "1" : "0"));
        }
        return Base64.encodeToString(a.toString().getBytes("UTF-8"), Base64.NO_WRAP);
    }

    private static void signal(Servers s, String fields) {
        // The signal is the extension prefix, then "type=22", then the caller's fields, all joined
        // by "|||".
        s.im.sendSystemMessage("900", ME, "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=22|||" + fields);
    }

    @After
    public void logOut() {
        ConfManager.removeConfListener(listener);
        ImTestSupport.end();
    }

    @Test
    public void membersMicCommandsAndEndReachTheListener() throws Exception {
        Servers s = ImTestSupport.start(HOST, ME, THIRD);
        ImTestSupport.appLogin(ME);
        ConfManager.addConfListener(listener);
        // A nanoTime-based id, so state left by another test never matches this conference.
        String conf = "c" + System.nanoTime();

        signal(s, "opt=1|||confno=" + conf + "|||count=2|||micAllState=0|||members=" + members(HOST, ME));
        waitFor(() -> ConfManager.getInstance().findConf(conf) != null
                && ConfManager.getInstance().findConf(conf).members.size() == 2);
        // an expired signal changes nothing
        signal(s, "opt=1|||confno=" + conf + "|||count=3|||exprieTime=1000|||members=" + members(HOST, ME, THIRD));
        // The fresh signal adds THIRD and sets micAllState=1, so the listener sees addMem and
        // closedMicAll with THIRD as the first reported member.
        signal(s, "opt=1|||confno=" + conf + "|||count=3|||micAllState=1|||members=" + members(HOST, ME, THIRD));
        waitFor(() -> events.contains(conf + " addMem " + THIRD));
        waitFor(() -> events.contains(conf + " closedMicAll " + THIRD));

        // opt=2 carries comma-separated commands sharing one parameter. Afterwards THIRD's handUp
        // reads "1", and openCamera arrives with no members.
        signal(s, "opt=2|||confno=" + conf + "|||command=applyOpenMicHandup,openCamera|||commandParam=" + THIRD);
        waitFor(() -> events.contains(conf + " openCamera"));
        assertEquals("1", ConfManager.getInstance().findConf(conf).findMember(THIRD).handUp);
        // A count of 0 ends the conference: the listener gets "ended" and findConf returns null.
        signal(s, "opt=1|||confno=" + conf + "|||count=0");
        waitFor(() -> events.contains(conf + " ended"));
        // Exactly one addMem shows that the expired signal, which also listed THIRD, added nobody.
        assertEquals(1, events.stream().filter(e -> e.startsWith(conf + " addMem")).count());
        assertEquals(null, ConfManager.getInstance().findConf(conf));
    }
}
