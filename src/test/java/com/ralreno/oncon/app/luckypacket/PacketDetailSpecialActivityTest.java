/*
 * Sends a special packet (coupon type 2) from the logged-in user: 1.50 each for two named
 * receivers, with the test paying. One receiver takes it through the server. The packet is then
 * opened from the sent tab of MyPacketActivity. The test checks the bind prompt, the sent total,
 * and the special detail screen's amount per person, its receiver list and its single taker.
 */
package com.ralreno.oncon.app.luckypacket;

import static com.ralreno.oncon.app.luckypacket.PacketTestSupport.login;
import static com.ralreno.oncon.app.luckypacket.PacketTestSupport.paid;
import static com.ralreno.oncon.app.luckypacket.PacketTestSupport.post;
import static com.ralreno.oncon.app.luckypacket.PacketTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.TestServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.Servers;

@RunWith(RobolectricTestRunner.class)
public class PacketDetailSpecialActivityTest {
    private static final String ME = "13707000051";
    private static final String ONE = "13707000052";

    @Test
    public void sentSpecialPacketOpensFromMyPacketsWithReceiversAndAmountEach() throws Exception {
        Servers s = TestServers.start();
        s.http.addUser(ONE, "123456", "Special One");
        login(s, ME);
        // 1.50 each for two receivers, paid by the test; one of them takes it on their own phone
        String couponId = paid(s, "mobile", ME, "coupon_type", "2", "packet_type", "2", "send_mode", "1",
                "money", "1.50", "target", "g13707000g", "receivers", Arrays.asList(ONE, "13707000053"),
                "wishing", "For you two", "plat_code", "1");
        // One receiver takes a share as another client would, so the detail screen later lists
        // exactly one item.
        post(s, "luckypacket_receive", "mobile", ONE, "couponid", couponId);

        MyPacketActivity mine = Robolectric.buildActivity(MyPacketActivity.class).setup().get();
        // no pay account bound: the bind prompt
        waitFor(() -> !mine.controller.loadingMain.get());
        assertEquals(View.VISIBLE, mine.bindLayout.getVisibility());

        // Page 1 of the pager is the sent tab, whose page is read below.
        mine.viewPager.setCurrentItem(1);
        waitFor(() -> mine.sendView.page.packets.size() == 1);
        // The sent total is 1.50 for each of two receivers, which is 3.00.
        assertEquals("3.00", mine.sendView.moneyView.getText().toString());
        ListView list = mine.sendView.listView.getRefreshableView();
        // performItemClick needs a row view. Since the list has had no layout pass, the row is
        // built directly from the adapter.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AtomicReference<Intent> next = new AtomicReference<>();
        // Same polling as elsewhere: the first started intent is kept, because
        // getNextStartedActivity consumes what it returns.
        waitFor(() -> next.get() != null || next.getAndSet(shadowOf(mine).getNextStartedActivity()) != null);
        assertEquals(PacketDetailSpecialActivity.class.getName(), next.get().getComponent().getClassName());

        PacketDetailSpecialActivity detail = Robolectric.buildActivity(PacketDetailSpecialActivity.class, next.get())
                .setup().get();
        assertEquals("For you two", detail.wishingView.getText().toString());
        assertEquals("1.50" + detail.getString(R.string.luckypacket_yuan_person), detail.moneyView.getText().toString());
        assertEquals(View.VISIBLE, detail.receiversView.getVisibility());
        // Only one receiver has taken a share, so there is one item at the per-person amount. The
        // second receiver has taken nothing.
        assertEquals(1, detail.items.size());
        assertEquals("1.50", detail.items.get(0).money);
    }
}
