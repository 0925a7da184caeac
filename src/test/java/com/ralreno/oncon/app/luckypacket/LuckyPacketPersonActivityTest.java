/*
 * Robolectric test for a one-to-one lucky packet opened from a chat. The packet button must start
 * LuckyPacketPersonActivity aimed at the chat's peer with a receiver count of one. The form must
 * ask for an amount before sending, and once an amount is typed its button shows that amount as
 * the packet total.
 */
package com.ralreno.oncon.app.luckypacket;

import static com.ralreno.oncon.app.luckypacket.PacketTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ralreno.oncon.R;
import com.ralreno.oncon.TestServers;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LuckyPacketPersonActivityTest {
    private static final String PEER = "13707000042";

    @Test
    public void oneToOnePacketFromChatTargetsThePeerAndNeedsAnAmount() throws Exception {
        login(TestServers.start(), "13707000041");
        IMMessageListActivity chat = Robolectric.buildActivity(IMMessageListActivity.class,
                new Intent(MyApplication.getInstance(), IMMessageListActivity.class).putExtra("data", PEER))
                .setup().get();
        chat.findViewById(R.id.chat_packet).performClick();
        Intent i = shadowOf(chat).getNextStartedActivity();
        assertEquals(LuckyPacketPersonActivity.class.getName(), i.getComponent().getClassName());
        LuckyPacketPersonActivity a = Robolectric.buildActivity(LuckyPacketPersonActivity.class, i).setup().get();
        PersonPacketView f = a.packetView;
        // The peer id from the chat's "data" extra becomes the receiver, and receiverCount is the
        // String "1".
        assertEquals(PEER, f.receiverMobile);
        assertEquals("1", f.receiverCount);

        // Submitting with no amount gives luckypacket_please_set_money; the looper is idled so the
        // toast is shown before the check.
        f.submitButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.luckypacket_please_set_money), ShadowToast.getTextOfLatestToast());

        // the amount is the whole packet: the button shows it for sending
        f.moneyInput.append("5");
        // A typed "5" is shown on the button with two decimals as "5.00".
        assertEquals(a.getString(R.string.luckypacket_delive, "5.00" + a.getString(R.string.luckypacket_yuan)),
                f.submitButton.getText().toString());
    }
}
