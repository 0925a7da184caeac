/*
 * Robolectric tests for the one-to-one chat screen IMMessageListActivity, run against the stub
 * servers returned by login(). Each test opens the screen with the peer id in the "data" extra and
 * acts on its views. It then reads back chat.messages and the rows built through
 * chat.adapter.getView. Sending and receiving finish off the test thread, so each check on the
 * list comes after a waitFor on the expected size or status. Besides the bubbles, the tests check
 * ImData's thread map, the file bytes held by the stub HTTP server, and the notification posted
 * under the thread id's hash.
 */
package com.ralreno.oncon.app.im.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ChatTestSupport.*;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.text.*;
import android.text.style.*;
import android.view.*;
import android.widget.*;
import com.ralreno.oncon.*;
import com.ralreno.oncon.api.*;
import com.ralreno.oncon.widget.*;
import java.io.ByteArrayInputStream;
import java.util.Base64;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.jivesoftware.smack.tcp.*;
import stubs.server.*;
import stubs.server.im.ImServer;
import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class IMMessageListActivityTest {

    @Test
    public void sendShowsRowAndItsArrivedStateAndTheReplyShowsLive() throws Exception {
        Servers s = login();
        XMPPTCPConnection peer = peer(s, "13706000003");
        IMMessageListActivity chat = Robolectric.buildActivity(IMMessageListActivity.class,
                new Intent().putExtra("data", "13706000003")).setup().get();
        chat.inputView.setText("hi three");
        chat.findViewById(R.id.chat_send).performClick();
        // The condition needs both the single row and STATUS_ARRIVED, because the row appears
        // before the server confirms delivery; checking the status straight after the click would
        // race the send.
        waitFor(() -> chat.messages.size() == 1 && chat.messages.get(0).status == SIXmppMessage.SendStatus.STATUS_ARRIVED);
        assertEquals(SIXmppMessage.SendStatus.STATUS_ARRIVED, chat.messages.get(0).status);
        assertEquals("hi three", chat.messages.get(0).textContent);
        // A successful send empties the input box, so an empty string here shows the text was
        // taken from it.
        assertEquals("", chat.inputView.getText().toString());

        // Passing a null convertView makes the adapter inflate a fresh row, so the checks see what
        // is bound for position 0 and not state left in a recycled view.
        View row = chat.adapter.getView(0, null, chat.listView);
        assertEquals(View.GONE, row.findViewById(R.id.loadingstatus).getVisibility());
        TextView status = row.findViewById(R.id.sendstatus);
        assertEquals(View.VISIBLE, status.getVisibility());
        // Even after arrival the sendstatus label reads msg_status_unread, because the peer has
        // not read it yet; only the loading spinner is hidden.
        assertEquals(chat.getString(R.string.msg_status_unread), status.getText().toString());
        // the thread list shows it as the thread's latest message
        assertEquals("hi three", ImData.getInstance().getThreadMap().get("13706000003").getLatestMessage().textContent);

        // Here the peer is the sender and ME the recipient, so the already open chat appends the
        // reply as position 1 without being rebuilt.
        send(s, peer, ME, "hi back");
        waitFor(() -> chat.messages.size() == 2);
        assertEquals("hi back", chat.messages.get(1).textContent);
    }

    /**
     * Encodes the platform-default bytes of s as standard Base64; the task title and description
     * fields of the extended body below are sent in this form.
     */
    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes());
    }

    @Test
    public void textKeepsItsLineBreaksAndLinksAndGroupTaskShowsItsFields() throws Exception {
        Servers s = login();
        String id = "13706000009";
        XMPPTCPConnection peer = peer(s, id);
        // The body carries a CRLF, a bare host name and an angle-bracket tag, so one message
        // covers line-break handling, link detection and literal markup text.
        send(s, peer, ME, "line one\r\nsee www.example.com <b>");
        send(s, peer, ME, "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=29|||taskTitle=" + b64("Plan")
                + "|||taskDesc=" + b64("Draft it") + "|||startTime=2026-12-18 09:00");
        // both are stored before the chat opens: this test is about how they show, not when they come
        waitFor(() -> ImData.getInstance().getThreadMessages(id).size() == 2);
        IMMessageListActivity chat = Robolectric.buildActivity(IMMessageListActivity.class,
                new Intent().putExtra("data", id)).setup().get();
        waitFor(() -> chat.messages.size() == 2);

        int textAt = chat.messages.get(0).contentType == SIXmppMessage.ContentType.TYPE_TEXT ? 0 : 1; // they may be stored in either order
        TextView text = chat.adapter.getView(textAt, null, chat.listView).findViewById(R.id.MV);
        // The CRLF is shown as a single newline, and the tag stays as plain text instead of being
        // read as markup.
        assertEquals("line one\nsee www.example.com <b>", text.getText().toString());
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("http://www.example.com", links[0].getURL());

        // With exactly two rows, 1 - textAt picks the row that is not the text one; for example,
        // textAt 1 gives row 0.
        GroupTaskView task = (GroupTaskView) find(chat.adapter.getView(1 - textAt, null, chat.listView), v -> v instanceof GroupTaskView);
        // Each task field is shown as its label string, one space, then the decoded value.
        assertEquals(chat.getString(R.string.grouptaskName) + " Plan", task.nameView.getText().toString());
        assertEquals(chat.getString(R.string.grouptaskDesc) + " Draft it", task.descView.getText().toString());
        assertEquals(chat.getString(R.string.grouptaskTime) + " 2026-12-18 09:00", task.timeView.getText().toString());
        peer.disconnect();
    }

    @Test
    public void pickedPictureGoesToTheFileServerWithItsBytesAndIsMarkedArrived() throws Exception {
        Servers s = login();
        XMPPTCPConnection peer = peer(s, "13706000011");
        IMMessageListActivity chat = Robolectric.buildActivity(IMMessageListActivity.class,
                new Intent().putExtra("data", "13706000011")).setup().get();
        chat.findViewById(R.id.chat_picture).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 7};
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The bytes are registered on the shadow content resolver under the picked uri, so the
        // activity can read them when it gets the result.
        shadowOf(chat.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
        // Delivering RESULT_OK with the uri as data is what starts the upload and the image
        // message.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        waitFor(() -> chat.messages.size() == 1 && chat.messages.get(0).status == SIXmppMessage.SendStatus.STATUS_ARRIVED);
        SIXmppMessage sent = chat.messages.get(0);
        assertEquals(SIXmppMessage.SendStatus.STATUS_ARRIVED, sent.status);
        assertEquals(SIXmppMessage.ContentType.TYPE_IMAGE, sent.contentType);
        // The stub HTTP server holds exactly the picked bytes under the message's imageFileId, so
        // the upload neither dropped nor changed any of them.
        assertArrayEquals(picture, s.http.fileBytes(sent.imageFileId));
        TextView bubble = chat.adapter.getView(0, null, chat.listView).findViewById(R.id.MV);
        assertEquals("[Image]", bubble.getText().toString());
        peer.disconnect();
    }

    /**
     * Looks up the notification posted under threadId.hashCode() and returns its EXTRA_TEXT as a
     * String. It returns null only when no notification has that id, which the tests use both as a
     * wait condition and to check the notice was cleared.
     */
    private static String notice(String threadId) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(threadId.hashCode());
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void packetRowShowsItsWishingAndNotificationsReadAsTheListSummary() throws Exception {
        Servers s = login();
        ImData.getInstance(); // the app's IM hub, as the app's login starts it
        XMPPTCPConnection peer = peer(s, "13706000012");
        // This image extension arrives while no chat is open, so the only place it shows is the
        // notification, whose text is the "[Image]" placeholder.
        send(s, peer, ME, "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=1|||fileid=f12");
        waitFor(() -> notice("13706000012") != null);
        assertEquals("[Image]", notice("13706000012"));

        String sender = "13706000013";
        // The lucky packet comes as a system message, not from a peer connection. Its thread is
        // then found under the sender id, which is why both the thread map and the notice are
        // looked up by sender.
        s.im.sendSystemMessage(ImServer.SYSTEM_900, ME, ImServer.EXT_PREFIX + "|||type=1001|||subtype=8|||couponid=lp-row"
                + "|||coupon_sender=" + sender + "|||ntfy_sender=" + sender + "|||ntfy_recv_type=2|||ntfy_recv=" + ME
                + "|||wishing=Best wishes");
        waitFor(() -> notice(sender) != null);
        ChatKind kind = ImData.getInstance().getThreadMap().get(sender);
        // The thread list preview and the notification text must agree: a packet prefix followed
        // by the wishing text.
        assertEquals("[Lucky packet] Best wishes", MsgTextView.summary(kind.getLatestMessage())); // the list's preview
        assertEquals("[Lucky packet] Best wishes", notice(sender));
        IMMessageListActivity chat = Robolectric.buildActivity(IMMessageListActivity.class,
                new Intent().putExtra("data", sender)).setup().get();
        waitFor(() -> chat.messages.size() == 1);
        TextView bubble = chat.adapter.getView(0, null, chat.listView).findViewById(R.id.MV);
        // Inside the chat the bubble shows the wishing text first, then on a new line the
        // luckypacket_lucky string, unlike the one-line summary above.
        assertEquals("Best wishes\n" + chat.getString(R.string.luckypacket_lucky), bubble.getText().toString());
        peer.disconnect();
    }

    @Test
    public void messageArrivingWhileTheChatIsInTheBackgroundStaysUnreadUntilItIsBack() throws Exception {
        Servers s = login();
        String id = "13706000014";
        XMPPTCPConnection peer = peer(s, id);
        ActivityController<IMMessageListActivity> screen = Robolectric.buildActivity(IMMessageListActivity.class,
                new Intent().putExtra("data", id)).setup();
        IMMessageListActivity chat = screen.get();
        // The screen is paused before the message arrives, so it is in the background when the
        // message is handled.
        screen.pause();
        send(s, peer, ME, "while away");
        // The list still grows while paused, but the notification and an unread count of 1 are
        // kept as well.
        waitFor(() -> chat.messages.size() == 1);
        waitFor(() -> notice(id) != null);
        assertEquals("while away", notice(id));
        assertEquals(1, ImData.getInstance().getThreadMap().get(id).unreadCount.get());
        // Resuming the screen clears the notification and resets unreadCount to 0. Both are
        // asserted without a waitFor, so this reset must happen within resume().
        screen.resume();
        assertNull(notice(id));
        assertEquals(0, ImData.getInstance().getThreadMap().get(id).unreadCount.get());
        peer.disconnect();
    }
}
