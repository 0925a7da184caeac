/*
 * Exercises the long-press menu of a one-to-one chat against stub XMPP and HTTP servers, with a
 * second connection acting as the peer. One test receives a text and runs copy, collect,
 * translate, quote, forward and delete on it; the other sends a text and checks that recall shows
 * only within an hour of the send time and that recalling sends exactly one matching message to
 * the peer. longPress finds the row's bubble by its position tag and returns the popup entry with
 * a given title; tap clicks that entry and runs pending main-looper work.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ChatTestSupport.*;

import android.app.*;
import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import com.ralreno.oncon.*;
import com.ralreno.oncon.activity.*;
import com.ralreno.oncon.api.*;
import com.ralreno.oncon.app.im.ui.*;
import com.ralreno.oncon.data.*;
import java.util.*;
import org.jivesoftware.smack.tcp.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import stubs.server.*;

@RunWith(RobolectricTestRunner.class)
public class ChatMessageActionsTest {
    /**
     * The peer's account, also passed as the chat's data extra.
     */
    private static final String PEER = "13706000004";

    private static IMMessageListActivity openChat() {
        return Robolectric.buildActivity(IMMessageListActivity.class, new Intent().putExtra("data", PEER)).setup().get();
    }

    /** Long-presses the row's bubble and returns the menu entry with the title (null if absent). */
    private static TextView longPress(IMMessageListActivity chat, int position, int title) {
        // The list is laid out to 800 px so rows exist; the child index is offset by the first
        // visible position because a ListView holds only visible rows.
        View row = layout(chat.listView, 800).getChildAt(position - chat.listView.getFirstVisiblePosition());
        assertTrue(find(row, v -> v.getTag(R.id.tag_position) != null).performLongClick());
        // Null when the menu lacks the title, which lets a test assert an entry is absent.
        return (TextView) find(chat.adapter.actionHelper.popup.itemsLayout,
                v -> v instanceof TextView && chat.getString(title).equals(((TextView) v).getText().toString()));
    }

    private static void tap(IMMessageListActivity chat, int position, int title) {
        longPress(chat, position, title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void actionsOnAReceivedText() throws Exception {
        Servers s = login();
        XMPPTCPConnection peer = peer(s, PEER);
        List<String> got = bodies(peer);
        send(s, peer, ME, "你好");
        // The chat is opened only after the incoming message has made a thread for the peer.
        waitFor(() -> ImData.getInstance().getThreadMap().containsKey(PEER));
        IMMessageListActivity chat = openChat();
        waitFor(() -> chat.messages.size() == 1);
        SIXmppMessage received = chat.messages.get(0);
        // A received message offers no recall entry.
        assertNull(longPress(chat, 0, R.string.msg_menu_repeal));

        tap(chat, 0, R.string.msg_long_menu_copy);
        ClipboardManager cm = chat.getSystemService(ClipboardManager.class);
        assertEquals("你好", cm.getPrimaryClip().getItemAt(0).getText().toString());

        tap(chat, 0, R.string.msg_menu_collect);
        // Collecting twice still leaves one matching favourite below, so a repeat collect adds no
        // duplicate.
        tap(chat, 0, R.string.msg_menu_collect);
        ListView favourites = Robolectric.buildActivity(MyCollectionsActivity.class).setup().get().findViewById(R.id.page_list);
        int found = 0;
        for (int i = 0; i < favourites.getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) favourites.getItemAtPosition(i);
            // A row counts when its text matches and its info starts with the sender followed by
            // two spaces.
            found += "你好".equals(row.get("text")) && row.get("info").toString().startsWith(received.from + "  ") ? 1 : 0;
        }
        assertEquals(1, found);

        tap(chat, 0, R.string.msg_menu_translate);
        // The translation arrives later and is set on the message object itself.
        waitFor(() -> received.textTranslation != null);
        assertEquals("Hello", received.textTranslation);

        tap(chat, 0, R.string.msg_menu_quote);
        assertEquals("你好", chat.quoteView.getText().toString());
        chat.inputView.setText("quoting");
        chat.findViewById(R.id.chat_send).performClick();
        waitFor(() -> chat.messages.size() == 2);
        // The reply sent while the quote bar is filled carries the received message as its
        // quoteMsg.
        assertEquals(received.id, chat.messages.get(1).quoteMsg.id);

        tap(chat, 0, R.string.msg_menu_transmit);
        // Forwarding opens a chooser dialog; picking the peer sends the same text to the peer
        // connection.
        pick((AlertDialog) ShadowDialog.getLatestDialog(), PEER);
        waitFor(() -> got.contains("你好"));
        assertTrue(got.contains("你好"));

        tap(chat, 0, R.string.delete);
        waitFor(() -> chat.messages.stream().noneMatch(m -> received.id.equals(m.id)));
        assertTrue(chat.messages.stream().noneMatch(m -> received.id.equals(m.id)));
        // Delete removes the message from both the list and ImData's stored messages.
        assertNull(ImData.getInstance().getMessageById(PEER, received.id));
        peer.disconnect();
    }

    @Test
    public void ownMessageIsRecalledWithinOneHourOnly() throws Exception {
        Servers s = login();
        XMPPTCPConnection peer = peer(s, PEER);
        List<String> got = bodies(peer);
        IMMessageListActivity chat = openChat();
        // The sleep and idle let the chat's own loading settle before counting, so at is the index
        // the new message will take.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        int at = chat.messages.size();
        chat.inputView.setText("take back");
        chat.findViewById(R.id.chat_send).performClick();
        // Recall is tested only once the sent message is marked arrived.
        waitFor(() -> chat.messages.size() == at + 1 && chat.messages.get(at).status == SIXmppMessage.SendStatus.STATUS_ARRIVED);
        SIXmppMessage mine = chat.messages.get(at);
        long sentAt = mine.time;

        // Backdating by 3600001 ms, one hour plus one millisecond, puts the send just outside the
        // hour, so recall is hidden while delete still shows.
        mine.time = sentAt - 3600001L;
        assertNull(longPress(chat, at, R.string.msg_menu_repeal));
        assertNotNull(longPress(chat, at, R.string.delete));
        // Restoring the send time brings recall back.
        mine.time = sentAt;
        tap(chat, at, R.string.msg_menu_repeal);
        // Recall turns the same list entry into TYPE_REPEAL rather than removing it.
        waitFor(() -> chat.messages.get(at).contentType == SIXmppMessage.ContentType.TYPE_REPEAL);
        assertEquals(SIXmppMessage.ContentType.TYPE_REPEAL, chat.messages.get(at).contentType);
        // The peer must get a body with type=58 that carries the message id; the count on the next
        // line rules out a repeated send.
        assertTrue(got.toString(), got.stream().anyMatch(b -> b.contains("type=58") && b.contains(mine.id)));
        assertEquals(1, got.stream().filter(b -> b.contains("type=58")).count());
        peer.disconnect();
    }
}
