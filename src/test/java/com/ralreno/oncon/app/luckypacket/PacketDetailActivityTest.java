/*
 * Runs a paid group lucky packet from start to finish. The sender, the taker and a third member
 * are put into one group, and the sender pays for a packet of two shares. The packet is opened
 * from its chat bubble through the popup, and the detail screen is checked. The third member then
 * takes the last share, and a refresh shows both takers. Finally the record button leads to the
 * taker's MyPacketActivity. The order is fixed because each screen is built from the intent the
 * previous one started, and waitFor runs the main looper between steps.
 */
package com.ralreno.oncon.app.luckypacket;

import static com.ralreno.oncon.app.luckypacket.PacketTestSupport.imLogin;
import static com.ralreno.oncon.app.luckypacket.PacketTestSupport.login;
import static com.ralreno.oncon.app.luckypacket.PacketTestSupport.paid;
import static com.ralreno.oncon.app.luckypacket.PacketTestSupport.post;
import static com.ralreno.oncon.app.luckypacket.PacketTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.TestServers;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.Servers;
import stubs.server.Store;
import unnamed.Coupon;
import unnamed.ImData;
import unnamed.PacketItem;
import unnamed.PacketPopup;

@RunWith(RobolectricTestRunner.class)
public class PacketDetailActivityTest {
    private static final String SENDER = "13707000011";
    private static final String ME = "13707000012";
    private static final String LAST = "13707000013";
    private static final String GROUP = "g13707000d";

    /**
     * Searches depth-first for a view whose position tag equals the given row and that has a click
     * listener, and returns the first match in child order, or null. A tagged view without a
     * listener does not stop the search: its children are still searched.
     */
    private static View clickableAt(View v, int position) {
        if (Integer.valueOf(position).equals(v.getTag(R.id.tag_position)) && v.hasOnClickListeners()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = clickableAt(((ViewGroup) v).getChildAt(i), position);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void paidPacketInGroupChatIsReceivedAndShownInDetailAndMyPackets() throws Exception {
        Servers s = TestServers.start();
        s.http.addUser(SENDER, "123456", "Packet Giver");
        s.http.addUser(LAST, "123456", "Last Taker");
        login(s, ME);
        // The taker gets a pay account here, so the my-packets screen at the end shows it and
        // hides the bind prompt.
        s.http.user(ME).payAccount = "taker@alipay.test";
        // Adds the three users as members of one group while holding the store's monitor, the same
        // lock the tests take whenever they read the store.
        synchronized (s.http.store()) {
            Store.Group g = new Store.Group();
            g.id = GROUP;
            g.members.addAll(Arrays.asList(SENDER, ME, LAST));
            s.http.store().groups.put(GROUP, g);
        }
        // Logs in to IM so the server's group notice about the packet reaches ImData.
        imLogin();

        // the server tells the group of the paid packet (1001.8): it lands in the group chat
        String couponId = paid(s, "mobile", SENDER, "coupon_type", "1", "packet_type", "1", "send_mode", "1",
                "wishing", "Happy new year", "money", "3.00", "count", "2", "target", GROUP, "plat_code", "1");
        // Waits for the packet-send message in the group thread before opening the chat, so the
        // chat's message list already contains it.
        waitFor(() -> ImData.getInstance().getThreadMessages(GROUP).stream()
                .anyMatch(m -> m.contentType == SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_SEND));
        IMGroupMessageListActivity chat = Robolectric.buildActivity(IMGroupMessageListActivity.class,
                new Intent(MyApplication.getInstance(), IMGroupMessageListActivity.class).putExtra("data", GROUP))
                .setup().get();
        waitFor(() -> chat.messages.size() > 0);
        // Finds the index of the first packet-send message. The loop relies on such a message
        // existing, which the wait above ensures.
        int row = 0;
        while (chat.messages.get(row).contentType != SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_SEND) {
            row++;
        }
        // Measures and lays out the list at 480 by 2000 pixels so it creates its row views.
        // Without this, clickableAt has no bubble view to find.
        chat.listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        chat.listView.layout(0, 0, 480, 2000);
        View bubble = clickableAt(chat.listView, row);
        assertNotNull(bubble);
        bubble.performClick();

        // still open: the popup offers it; Open fetches the bound account and takes a share
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof PacketPopup);
        PacketPopup popup = (PacketPopup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("Happy new year", popup.wishingView.getText().toString());
        popup.openButton.performClick();
        AtomicReference<Intent> next = new AtomicReference<>();
        // Polls for the next started activity on each pass and keeps the first intent found.
        // getNextStartedActivity removes the intent it returns, so once an intent is stored the
        // short-circuit stops any further polling.
        waitFor(() -> next.get() != null || next.getAndSet(shadowOf(chat).getNextStartedActivity()) != null);
        assertEquals(PacketDetailActivity.class.getName(), next.get().getComponent().getClassName());

        PacketDetailActivity detail = Robolectric.buildActivity(PacketDetailActivity.class, next.get()).setup().get();
        Coupon taken = detail.packet;
        assertEquals(couponId, taken.couponId);
        assertTrue(taken.isAwarded());
        assertEquals(taken.myMoney + detail.getString(R.string.luckypacket_yuan), detail.moneyView.getText().toString());
        assertEquals("Happy new year", detail.wishingView.getText().toString());
        // Only this member has taken a share so far, so the list holds one row.
        assertEquals(1, detail.listView.getAdapter().getCount());
        // Formatted with 2 shares, 3.00 in total and 1 taken.
        assertEquals(detail.getString(R.string.luckypacket_detail_receive, "2", "3.00", "1"),
                detail.detailView.getText().toString());
        // the paid-out notice to the taker (1001.9) is booked in luckypacket_pay
        waitFor(() -> detail.controller.hasReceived(couponId));

        // another member takes the last share; a swipe refresh shows all taken and the best luck
        post(s, "luckypacket_receive", "mobile", LAST, "couponid", couponId);
        // SwipeRefreshLayout has no public way to fire its listener. Reflection reads the private
        // mListener field so onRefresh can be called as a pull gesture would call it.
        Field swipe = SwipeRefreshLayout.class.getDeclaredField("mListener");
        swipe.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) swipe.get(detail.refreshLayout)).onRefresh();
        // The refresh has reloaded the list once it holds both takers.
        waitFor(() -> detail.items.size() == 2);
        assertEquals(detail.getString(R.string.luckypacket_detail_receive_all, "2", "3.00"),
                detail.detailView.getText().toString());
        PacketItem a = detail.items.get(0), b = detail.items.get(1);
        // Exactly one of the two items must be flagged best luck, and its money must be at least
        // the other's. For example, with shares of 1.80 and 1.20, the 1.80 item carries the flag.
        assertTrue(a.bestLuck != b.bestLuck && Double.parseDouble((a.bestLuck ? a : b).money)
                >= Double.parseDouble((a.bestLuck ? b : a).money));

        detail.recordButton.performClick();
        MyPacketActivity mine = Robolectric.buildActivity(MyPacketActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The received tab lists this one packet once its page has loaded.
        waitFor(() -> mine.receivedView.page.packets.size() == 1);
        assertEquals(couponId, mine.receivedView.page.packets.get(0).couponId);
        // The received total equals this share because it is the only packet received.
        assertEquals(taken.myMoney, mine.receivedView.moneyView.getText().toString());
        assertEquals("taker@alipay.test", mine.accountView.getText().toString());
        assertEquals(View.GONE, mine.bindLayout.getVisibility());
    }
}
