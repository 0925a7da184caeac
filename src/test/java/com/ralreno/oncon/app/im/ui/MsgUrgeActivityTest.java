/*
 * Tests for urging the recipients of a sent message. One test starts from a one-to-one chat's
 * unread tip and goes through MsgUrgeActivity. One opens MsgUrgeActivity directly with SMS turned
 * off. One starts from a group chat's reader status and goes through MsgUrgeV2Activity. Each test
 * ends by reading the last entry of the stub HTTP store's urgentNotices and checking its
 * notifytype, msgid and "to" list. In these tests notifytype "1" goes with a call urge and "0"
 * with an SMS urge.
 */
package com.ralreno.oncon.app.im.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ChatTestSupport.*;

import android.app.*;
import android.content.*;
import android.view.*;
import com.ralreno.oncon.*;
import com.ralreno.oncon.activity.*;
import com.ralreno.oncon.api.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.android.controller.*;
import stubs.server.*;
import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class MsgUrgeActivityTest {

    @Test
    public void urgeByCallFromTheUnreadTip() throws Exception {
        Servers s = login();
        String peerId = "13706000005";
        s.http.addUser(peerId, "123456", "Ui Five");
        peer(s, peerId);
        IMMessageListActivity chat = Robolectric.buildActivity(IMMessageListActivity.class,
                new Intent().putExtra("data", peerId)).setup().get();
        chat.inputView.setText("please answer");
        chat.findViewById(R.id.chat_send).performClick();
        // The tip is only tapped once the message is STATUS_ARRIVED, so the urge refers to a
        // delivered message id.
        waitFor(() -> chat.messages.size() == 1 && chat.messages.get(0).status == SIXmppMessage.SendStatus.STATUS_ARRIVED);

        // Tapping msgtip starts MsgUrgeActivity for a result, and the urge screen is built from
        // that captured intent, so it sees the extras the chat wrote.
        chat.adapter.getView(0, null, chat.listView).findViewById(R.id.msgtip).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(chat).getNextStartedActivityForResult();
        MsgUrgeActivity urge = Robolectric.buildActivity(MsgUrgeActivity.class, opened.intent).setup().get();
        assertEquals(peerId, urge.memberView.getText().toString());
        // noti_type opens the type chooser, and callRadio picks call, which typeView then names
        // with urge_type_call.
        urge.findViewById(R.id.noti_type).performClick();
        urge.callRadio.performClick();
        assertEquals(urge.getString(R.string.urge_type_call), urge.typeView.getText().toString());
        // The title's right button submits the urge; the screen finishes only after that, hence
        // the waitFor on isFinishing.
        urge.findViewById(R.id.common_title_TV_right).performClick();
        waitFor(urge::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(urge).getResultCode());
        // The result's "receivers" extra is a list of String arrays whose first element is the
        // member id.
        List<?> receivers = (List<?>) shadowOf(urge).getResultIntent().getSerializableExtra("receivers");
        assertEquals(peerId, ((String[]) receivers.get(0))[0]);
        List<Map<String, Object>> notices = s.http.store().urgentNotices;
        Map<String, Object> notice = notices.get(notices.size() - 1);
        assertEquals("1", notice.get("notifytype"));
        assertEquals(chat.messages.get(0).id, notice.get("msgid"));
        assertEquals(List.of(peerId), notice.get("to"));
        // the urged message loses its tip
        waitFor(() -> chat.messages.get(0).urgestatus == SIXmppMessage.UrgeStatus.URGE);
        assertEquals(View.GONE, chat.adapter.getView(0, null, chat.listView).findViewById(R.id.msgtip).getVisibility());
    }

    @Test
    public void urgeWithSmsTurnedOffGoesByCall() throws Exception {
        Servers s = login();
        String peerId = "13706000006";
        s.http.addUser(peerId, "123456", "Ui Six");
        // The message and the receiver list of {id, name} pairs are built by hand and passed as
        // "msg" and "receiver", so this test skips the chat entirely.
        SIXmppMessage msg = new SIXmppMessage();
        msg.id = "urge-no-sms";
        ArrayList<String[]> receiver = new ArrayList<>();
        receiver.add(new String[]{peerId, "Ui Six"});
        // URGE_SMS_ENABLED is a static flag shared by every test, so the finally block puts it
        // back to true even if an assertion fails. With it off, the type starts as call without
        // the user choosing.
        ConfigConstants.URGE_SMS_ENABLED = false;
        try {
            MsgUrgeActivity urge = Robolectric.buildActivity(MsgUrgeActivity.class,
                    new Intent().putExtra("receiver", receiver).putExtra("msg", msg)).setup().get();
            assertEquals(urge.getString(R.string.urge_type_call), urge.typeView.getText().toString());
            urge.findViewById(R.id.common_title_TV_right).performClick();
            waitFor(urge::isFinishing);
        } finally {
            ConfigConstants.URGE_SMS_ENABLED = true;
        }
        Map<String, Object> notice = s.http.store().urgentNotices.get(s.http.store().urgentNotices.size() - 1);
        assertEquals("urge-no-sms", notice.get("msgid"));
        assertEquals("1", notice.get("notifytype"));
    }

    @Test
    public void groupUrgeBySmsToTheTickedUnreadMembers() throws Exception {
        Servers s = login();
        // createGroup needs a host activity; a bare BaseActivity serves for that.
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        GroupEntity group = GroupManagePresenterTest.createGroup(s, host, "Urge group");
        ActivityController<IMGroupMessageListActivity> screen = Robolectric.buildActivity(IMGroupMessageListActivity.class,
                new Intent().putExtra("data", group.groupid)).setup();
        IMGroupMessageListActivity chat = screen.get();
        chat.inputView.setText("read this");
        chat.findViewById(R.id.chat_send).performClick();
        // The row is found by its text because the group chat may hold other rows besides this
        // one.
        waitFor(() -> chat.messages.stream().anyMatch(m -> "read this".equals(m.textContent) && m.status == SIXmppMessage.SendStatus.STATUS_ARRIVED));
        SIXmppMessage mine = chat.messages.stream().filter(m -> "read this".equals(m.textContent)).findFirst().get();
        // not asked yet: the row says nothing of its readers
        assertEquals(View.GONE, chat.adapter.getView(chat.messages.indexOf(mine), null, chat.listView)
                .findViewById(R.id.sendstatus).getVisibility());
        screen.pause().resume(); // back on the chat, it asks who has not read
        // noread_count is held as a String, so the comparison is with "1", not 1.
        waitFor(() -> "1".equals(mine.noread_count));

        // Tapping sendstatus on the row starts MsgUrgeV2Activity for a result, with the reader
        // data the chat wrote.
        chat.adapter.getView(chat.messages.indexOf(mine), null, chat.listView).findViewById(R.id.sendstatus).performClick();
        MsgUrgeV2Activity urge = Robolectric.buildActivity(MsgUrgeV2Activity.class,
                shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
        View row = urge.adapter.getView(0, null, urge.listView);
        // The only unread member, A, is ticked when the screen opens.
        assertEquals(GroupManagePresenterTest.A, urge.selectedList.get(0)[0]);
        row.performClick(); // untick the only one
        // With no receiver ticked, confirming shows urge_please_select_receiver and does not open
        // the type popup.
        urge.confirmButton.performClick();
        assertEquals(urge.getString(R.string.urge_please_select_receiver), ShadowToast.getTextOfLatestToast());
        assertFalse(urge.typePopup.isShowing());
        row.performClick();
        urge.confirmButton.performClick();
        // The popup's first item is the one tried here; the stored notice's notifytype "0" shows
        // the urge went by SMS.
        urge.typePopup.itemLayout.getChildAt(0).performClick();
        waitFor(urge::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(urge).getResultCode());
        Map<String, Object> notice = s.http.store().urgentNotices.get(s.http.store().urgentNotices.size() - 1);
        assertEquals("0", notice.get("notifytype"));
        assertEquals(mine.id, notice.get("msgid"));
        assertEquals(List.of(GroupManagePresenterTest.A), notice.get("to"));
    }
}
