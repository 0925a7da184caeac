/*
 * Robolectric tests for the group lucky packet form. open() logs in, stores a three-member group
 * and taps the packet button in the group chat. It then builds LuckyPacketGroupActivity from the
 * intent that was started. The tests fill the lucky and special tabs through helpers that type the
 * amount one key at a time, run the main looper and capture the latest toast. They check the
 * validation messages, the amount filter, the unpaid ending with no packet stored, and the total
 * on the special tab.
 */
package com.ralreno.oncon.app.luckypacket;

import static com.ralreno.oncon.app.luckypacket.PacketTestSupport.login;
import static com.ralreno.oncon.app.luckypacket.PacketTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ralreno.oncon.R;
import com.ralreno.oncon.TestServers;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.GroupMemberData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import stubs.server.Servers;
import unnamed.ImData;

@RunWith(RobolectricTestRunner.class)
public class LuckyPacketGroupActivityTest {
    private static final String ME = "13707000001";

    /** ME in a group of three (as the IM core stores it), the form opened from the group chat. */
    private LuckyPacketGroupActivity open(Servers s, String gid) {
        login(s, ME);
        SIXmppGroupInfo g = new SIXmppGroupInfo();
        g.groupid = gid;
        g.members.add(ME);
        g.members.add("13707000002");
        g.members.add("13707000003");
        ImData.getInstance().historyManager.insertGroupInfo(g);
        IMGroupMessageListActivity chat = Robolectric.buildActivity(IMGroupMessageListActivity.class,
                new Intent(MyApplication.getInstance(), IMGroupMessageListActivity.class).putExtra("data", gid))
                .setup().get();
        // The group chat's packet button must start the form with the group id in "data".
        chat.findViewById(R.id.chat_packet).performClick();
        Intent i = shadowOf(chat).getNextStartedActivity();
        assertEquals(gid, i.getStringExtra("data"));
        LuckyPacketGroupActivity a = Robolectric.buildActivity(LuckyPacketGroupActivity.class, i).setup().get();
        // Work the form posts while starting is run before it is handed to the test.
        idle();
        return a;
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted updates and toasts show before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types as a user does, one key at a time (the money filter works per key). */
    private static void type(PacketView form, String money) {
        // The box is cleared first; each character is then appended on its own so the input filter
        // judges every keystroke.
        form.moneyInput.setText("");
        for (char c : money.toCharArray()) {
            form.moneyInput.append(String.valueOf(c));
        }
    }

    private static String submit(LuckyPacketView form, String count, String money, String memo) {
        form.numberEdit.setText(count);
        type(form, money);
        form.memoInput.setText(memo);
        idle();
        // The toast is reset before the click, so a null result means this submit raised no toast.
        ShadowToast.reset();
        form.submitButton.performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void luckyFormRefusesMissingCountZeroAmountTooLittleEachAndEmoji() throws Exception {
        LuckyPacketGroupActivity a = open(TestServers.start(), "g1370700a");
        // The member count is 3, so ME is counted among the group's members.
        assertEquals(a.getString(R.string.luckypacket_members_count, "3"),
                a.luckyView.memberCountView.getText().toString());
        LuckyPacketView f = a.luckyView;
        // A missing or zero count fails first. A count of 2 with amount 0 asks for money. An
        // amount of 0.05 over 10 people, 0.005 each, is too little. An emoji in the memo is
        // refused.
        assertEquals(a.getString(R.string.luckypacket_please_set_person_num), submit(f, "", "5", ""));
        assertEquals(a.getString(R.string.luckypacket_please_set_person_num), submit(f, "0", "5", ""));
        assertEquals(a.getString(R.string.luckypacket_please_set_money), submit(f, "2", "0", ""));
        assertEquals(a.getString(R.string.luckypacket_please_set_money_enough), submit(f, "10", "0.05", ""));
        assertEquals(a.getString(R.string.luckypacket_forbidden_input_emoji), submit(f, "2", "1", "Hi \uD83D\uDE00"));
        // Typing ".1.234" ends as "1.23": the leading dot is dropped, "1", "." , "2" and "3" are
        // kept, and the third decimal "4" is refused.
        type(f, ".1.234");
        assertEquals("1.23", f.moneyInput.getText().toString());
        // The submit button shows the amount with the yuan suffix.
        assertEquals(a.getString(R.string.luckypacket_delive, "1.23" + a.getString(R.string.luckypacket_yuan)),
                f.submitButton.getText().toString());
    }

    @Test
    public void amountEditedInsideKeepsTwoDecimalsAndReplacesTheSelection() throws Exception {
        LuckyPacketView f = open(TestServers.start(), "g1370700d").luckyView;
        type(f, "1.23");
        f.moneyInput.getText().insert(2, "4"); // cursor right after the dot: a third decimal
        assertEquals("1.23", f.moneyInput.getText().toString());
        f.moneyInput.getText().replace(3, 4, "7"); // "3" selected and typed over
        assertEquals("1.27", f.moneyInput.getText().toString());
    }

    @Test
    public void validLuckyPacketReachesThePaymentStandInAndEndsUnpaid() throws Exception {
        Servers s = TestServers.start();
        LuckyPacketGroupActivity a = open(s, "g1370700b");
        // The number of stored packets is read before submitting, so the check below shows the
        // unpaid flow added none.
        int packets = s.http.store().packets.size();
        submit(a.luckyView, "3", "6.00", "Good luck");
        // The toast comes after asynchronous work, so the test polls for it instead of reading it
        // at once.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.payment_unpaid), ShadowToast.getTextOfLatestToast());
        // The count is read while holding the store's monitor.
        synchronized (s.http.store()) {
            assertEquals(packets, s.http.store().packets.size());
        }
    }

    @Test
    public void specialTabPicksMembersAndSendsCountTimesAmount() throws Exception {
        LuckyPacketGroupActivity a = open(TestServers.start(), "g1370700c");
        SpecialPacketView f = a.specialView;
        // Tapping the receiver row must start GroupMemberListActivity for a result, with the group
        // id and a "selected" map.
        f.receiverLayout.performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(GroupMemberListActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("g1370700c", pick.getStringExtra("data"));
        assertNotNull(pick.getSerializableExtra("selected"));

        HashMap<String, GroupMemberData> chosen = new HashMap<>();
        chosen.put("13707000002", new GroupMemberData());
        chosen.put("13707000003", new GroupMemberData());
        // Two members come back as the picked receivers, and the count label must show 2.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selected", chosen));
        idle();
        assertEquals(a.getString(R.string.luckypacket_receiver_count, 2), f.receiverCountView.getText().toString());
        // On this tab the amount is per person, so 1.5 for each of 2 receivers makes the button
        // total 3.00.
        type(f, "1.5");
        assertEquals(a.getString(R.string.luckypacket_delive, "3.00" + a.getString(R.string.luckypacket_yuan)),
                f.submitButton.getText().toString());
        assertEquals(2, f.selectedMembers.size());
    }
}
