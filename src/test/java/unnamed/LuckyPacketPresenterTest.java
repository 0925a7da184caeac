/*
 * Robolectric test that starts the test servers and logs a user in over HTTP and IM. It then sends
 * packet notices as IM system messages and checks what LuckyService and LuckyPacketPresenter
 * record. The notices are handled asynchronously, so the test polls with waitFor before each
 * check.
 */
package unnamed;

import static com.ralreno.oncon.app.luckypacket.PacketTestSupport.imLogin;
import static com.ralreno.oncon.app.luckypacket.PacketTestSupport.login;
import static com.ralreno.oncon.app.luckypacket.PacketTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralreno.oncon.TestServers;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;
import com.ralreno.oncon.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Servers;
import stubs.server.im.ImServer;

@RunWith(RobolectricTestRunner.class)
public class LuckyPacketPresenterTest {
    private static final String ME = "13707000021";

    /**
     * Builds the notice as |||-separated key=value fields after the server's extension prefix.
     * extra is appended as further fields, such as the expire time or the payee.
     */
    private static void notice(Servers s, String subtype, String couponId, String extra) {
        s.im.sendSystemMessage(ImServer.SYSTEM_900, ME, ImServer.EXT_PREFIX + "|||type=1001|||subtype=" + subtype
                + "|||couponid=" + couponId + "|||coupon_type=1|||coupon_sender=13707000011"
                + "|||ntfy_sender=13707000011|||ntfy_recv_type=1|||ntfy_recv=g13707000e" + extra);
    }

    /**
     * A filled sender after load is taken as proof that a row for this coupon was stored.
     */
    private static boolean expiredBooked(String couponId) {
        Coupon c = new Coupon();
        c.couponId = couponId;
        new LuckyService(UserSession.getInstance().getDatabase()).load(c);
        return c.sender != null;
    }

    @Test
    public void packetNoticesFromImUpdateTheBookkeeping() throws Exception {
        Servers s = TestServers.start();
        login(s, ME);
        imLogin();
        LuckyPacketPresenter presenter = new LuckyPacketPresenter(MyApplication.getInstance());

        // 1001.11 past its expire time: settled as expired (LuckyService)
        notice(s, "11", "lp-exp-1", "|||expire_time=1000000000");
        // An expire_time of 1000000000 lies in the past whether it is read as seconds or as
        // milliseconds.
        waitFor(() -> expiredBooked("lp-exp-1"));
        LuckyPackeSendMessage sent = new LuckyPackeSendMessage();
        sent.couponid = "lp-exp-1";
        assertTrue(presenter.saveSentPacket(sent));

        // not yet expired, or paid out to someone else: nothing booked; paid out to me: received
        notice(s, "11", "lp-exp-2", "|||expire_time=" + (System.currentTimeMillis() + 3600000L));
        notice(s, "9", "lp-pay-1", "|||coupon_payto=13707000022");
        notice(s, "9", "lp-pay-2", "|||coupon_payto=" + ME);
        // The negative checks below come after a wait on the last notice sent, so they rely on the
        // earlier notices having been handled by then.
        waitFor(() -> presenter.hasReceived("lp-pay-2"));
        assertFalse(expiredBooked("lp-exp-2"));
        assertFalse(presenter.hasReceived("lp-pay-1"));
        assertFalse(presenter.hasReceived("lp-exp-1"));
    }
}
