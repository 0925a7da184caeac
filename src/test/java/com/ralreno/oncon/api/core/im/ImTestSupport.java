/*
 * Shared helpers for IM tests. start clears any IM state left over, makes the users and points the
 * IM core at the current Application. appLogin logs the app in over HTTP and then IM. peerLogin
 * turns a user's HTTP login token into a Smack connection. end tears down both sides. waitFor
 * polls while idling the main looper, so posted work can run between checks.
 */
package com.ralreno.oncon.api.core.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralreno.oncon.TestServers;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.server.Servers;
import unnamed.AccountController;
import unnamed.AppSessionManager;
import unnamed.ImData;
import unnamed.ImManager;
import unnamed.UserSession;

/**
 * IM tests: the app logs in as one user (its HTTP login, then AppSessionManager.loginIm); peers
 * are plain Smack clients that log in with the token their HTTP login issued.
 */
public final class ImTestSupport {
    /**
     * The single password given to every user that start makes. appLogin and peerLogin both rely
     * on it.
     */
    public static final String PWD = "123456";

    private ImTestSupport() {
    }

    /**
     * The servers, with the users made once; no IM session left from an earlier test, and the IM
     * core (a process singleton) follows this test's Application.
     */
    public static Servers start(String... mobiles) throws Exception {
        // Clears any session and ImData left by an earlier test before the servers are used.
        end();
        Servers s = TestServers.start();
        for (String m : mobiles) {
            // Adds only missing users, so reruns reuse them. The name takes the mobile from index
            // 7: "13705000001" gives "User 0001". A mobile shorter than 7 characters throws.
            if (s.http.user(m) == null) {
                s.http.addUser(m, PWD, "User " + m.substring(7));
            }
        }
        // The block-state receiver was registered on an earlier test's Application, gone with it.
        OnconIMCore.getInstance().appBlockStateChangedReceiver = null;
        // Init runs against the Application of the running test.
        OnconIMCore.getInstance().init(RuntimeEnvironment.getApplication());
        return s;
    }

    /**
     * Disconnects each non-null peer and clears the app's IM session. It releases ImData only when
     * an instance exists.
     */
    public static void end(XMPPTCPConnection... peers) {
        for (XMPPTCPConnection c : peers) {
            if (c != null) {
                c.disconnect();
            }
        }
        ImManager.clearSession();
        if (ImData.hasInstance()) {
            ImData.getInstance().release();
        }
    }

    /**
     * Fills the session with the mobile as both account and password owner's name, then logs in
     * over HTTP with a 10000 timeout. The result's first element must be "0". The IM login is then
     * started, and the helper waits until ConnectionManager reports the app logged in.
     */
    public static void appLogin(String mobile) throws Exception {
        UserSession session = UserSession.getInstance();
        session.setMobile(mobile);
        session.setAccount(mobile);
        session.setPassword(PWD);
        String[] r = new AccountController(RuntimeEnvironment.getApplication())
                .loginSync(session, 10000, "", false, AccountController.LoginMode.Pwd);
        assertEquals("0", r[0]);
        AppSessionManager.loginIm();
        waitFor(() -> ConnectionManager.getInstance().isLoggedIn());
    }

    /** HTTP request as the user (login gives its session). */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> http(Servers s, String type, Object... kv) throws Exception {
        // The arguments are alternating key and value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException, and a key that is not a String throws
        // ClassCastException.
        Map<String, Object> body = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            body.put((String) kv[i], kv[i + 1]);
        }
        // The request goes straight to the stub's dispatcher, not over the network.
        return (Map<String, Object>) s.http.dispatch(type, body);
    }

    public static XMPPTCPConnection peerLogin(Servers s, String mobile) throws Exception {
        Map<String, Object> r = http(s, "login", "username", mobile, "password", PWD);
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(mobile, String.valueOf(r.get("token")))
                .setXmppDomain(s.im.domain()).setHostAddress(InetAddress.getByName("127.0.0.1"))
                .setPort(s.im.port()).setResource("peer")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        c.connect().login();
        return c;
    }

    /**
     * Only builds the message, addressed to the bare mobile at the stub's domain. The caller sends
     * it.
     */
    public static Message chat(Servers s, String to, String body) throws Exception {
        Message m = new Message(JidCreate.entityBareFrom(to + "@" + s.im.domain()), Message.Type.chat);
        m.setBody(body);
        return m;
    }

    /**
     * Polls up to 200 times, idling the main looper and sleeping 50 ms each round, which comes to
     * 10 s. It then asserts one last check.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("condition not met in 10 s", condition.call());
    }
}
