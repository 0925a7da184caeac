/*
 * Helpers for the chat screen tests under Robolectric. login starts the stub servers and signs the
 * app user ME in over HTTP and then IM; peer and send drive other users on plain Smack
 * connections; bodies records what a peer receives; layout, find and pick act on views and list
 * dialogs. waitFor is the shared polling loop, and it drains the main looper on every turn so
 * callbacks posted there run while a test waits. Tests call login first, because peer, send and
 * bodies need the Servers it returns.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.*;
import com.ralreno.oncon.*;
import com.ralreno.oncon.api.core.im.listener.*;
import com.ralreno.oncon.api.core.im.manager.*;
import com.ralreno.oncon.application.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.*;
import java.util.function.*;
import org.jivesoftware.smack.*;
import org.jivesoftware.smack.packet.*;
import org.jivesoftware.smack.tcp.*;
import org.jxmpp.jid.impl.*;
import stubs.server.*;

/** The IM screens' tests: the app user (HTTP login, then IM login), peers on plain Smack clients, views. */
public final class ChatTestSupport {
    public static final String ME = "13706000001";

    private ChatTestSupport() {
    }

    /**
     * Polls at most 200 times, 50 ms apart, so about 10 s in all, and idles the main looper before
     * each sleep. It returns without failing when the condition stays false, so the caller's next
     * assertion reports the failure. The final idle runs anything posted after the last check.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs ME in on HTTP and IM, unless ME still holds the app session and its IM session runs. */
    public static Servers login() throws Exception {
        Servers s = TestServers.start();
        // Skips both logins when an earlier test left ME holding the app session with a live,
        // logged-in IM connection, so tests in one process reuse one session.
        if (ME.equals(UserSession.getInstance().getMobile()) && ME.equals(ConnectionManager.getInstance().getUsername())
                && ConnectionManager.getInstance().isLoggedIn()
                && ConnectionManager.getInstance().connection != null) {
            return s;
        }
        // The HTTP account is added only when the stub server does not know ME yet.
        if (s.http.user(ME) == null) {
            s.http.addUser(ME, "123456", "Ui Me");
        }
        UserSession session = UserSession.create();
        session.setMobile(ME);
        session.setPassword("123456");
        // loginSync returns a status pair. A first entry of "0" leaves result null so the IM
        // login's callback can fill it. Any other value stores "HTTP " plus the second entry,
        // which the IM callbacks' compareAndSet then leave alone, and the wait below ends at once.
        String[] r = new AccountController(MyApplication.getInstance()).loginSync(session, 10000, null, false, AccountController.LoginMode.Pwd);
        AtomicReference<String> result = new AtomicReference<>(r[0].equals("0") ? null : "HTTP " + r[1]);
        ImManager.getInstance().login(new IMLoginListener() {
            public void onSuccess() {
                result.compareAndSet(null, "ok");
            }

            public void onError(IMLoginoutListener.ERRORCODE code, String msg) {
                result.compareAndSet(null, code + " " + msg);
            }
        });
        // A login that never answers leaves result null after about 10 s and fails below as "login
        // null".
        waitFor(() -> result.get() != null);
        if (!"ok".equals(result.get())) {
            throw new AssertionError("login " + result.get());
        }
        return s;
    }

    /** Another user on a plain XMPP client. */
    public static XMPPTCPConnection peer(Servers s, String mobile) throws Exception {
        s.im.addUser(mobile, "peer");
        // Plain-text connection to the stub IM server on localhost, using the password "peer"
        // registered just above and the resource "peer".
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(s.im.domain()).setHost("127.0.0.1").setPort(s.im.port())
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(mobile, "peer").setResource("peer").build());
        c.connect().login();
        return c;
    }

    public static void send(Servers s, XMPPTCPConnection from, String to, String body) throws Exception {
        // The addressee is the bare JID mobile@domain of the stub server, and the chat type makes
        // it an ordinary one-to-one message.
        Message m = new Message(JidCreate.entityBareFrom(to + "@" + s.im.domain()), body);
        m.setType(Message.Type.chat);
        from.sendStanza(m);
    }

    /** The bodies the peer receives from now on. */
    public static List<String> bodies(XMPPTCPConnection peer) {
        // CopyOnWriteArrayList, because the async listener adds from Smack's threads while the
        // test reads the list.
        List<String> got = new CopyOnWriteArrayList<>();
        // The filter admits only Message stanzas that have a body, so the cast in the listener
        // always meets a Message.
        peer.addAsyncStanzaListener(st -> got.add(((Message) st).getBody()),
                st -> st instanceof Message && ((Message) st).getBody() != null);
        return got;
    }

    /**
     * Exact 480 px width and the given height, so a list creates its child rows without being
     * attached to a window.
     */
    public static <V extends View> V layout(V v, int height) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, height);
        return v;
    }

    /** The first view (depth first) that matches, or null. */
    public static View find(View v, Predicate<View> test) {
        if (test.test(v)) {
            return v;
        }
        // Pre-order depth-first walk: the parent is tested before its children, and a view that is
        // not a ViewGroup skips the loop.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the list dialog's entry with the label. */
    public static void pick(android.app.AlertDialog dialog, String label) {
        android.widget.ListAdapter items = dialog.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Compares String.valueOf of each adapter item with the label and clicks the first
            // match through the shadow; no match raises AssertionError.
            if (label.equals(String.valueOf(items.getItem(i)))) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no " + label);
    }
}
