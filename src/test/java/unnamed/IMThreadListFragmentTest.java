/*
 * Robolectric tests of the IM thread list on FragmentMainActivity. They cover a peer's message
 * becoming a row; the row's context menu marking read or unread, pinning, unpinning and deleting;
 * a tap opening the chat; the warning bar following the IM connection; the plus menu opening its
 * three screens; the retain-messages choice driving the cleanup; and ThreadListAdapter rendering
 * group, recall and notice rows. The list refreshes on threads of the fragment's nested
 * ConnectionThread class, so open and close wait until none are alive. Rows are found by reading
 * their text views in order.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ChatTestSupport.*;

import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;
import com.ralreno.oncon.*;
import com.ralreno.oncon.activity.*;
import com.ralreno.oncon.api.*;
import com.ralreno.oncon.api.core.im.core.*;
import com.ralreno.oncon.api.core.im.data.*;
import com.ralreno.oncon.api.core.im.manager.*;
import com.ralreno.oncon.app.conf.*;
import com.ralreno.oncon.app.im.contact.*;
import com.ralreno.oncon.app.im.ui.*;
import com.ralreno.oncon.barcode.core.*;
import com.ralreno.oncon.widget.*;
import java.util.*;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.*;
import org.jivesoftware.smackx.delay.packet.*;
import org.jxmpp.jid.impl.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import stubs.server.*;

@RunWith(RobolectricTestRunner.class)
public class IMThreadListFragmentTest {
    /**
     * Set only by open, so close tears down just the activity a test built and does nothing when
     * it is null.
     */
    private ActivityController<FragmentMainActivity> screen;

    private static long refreshThreads() {
        // Counts live threads whose class is exactly IMThreadListFragment$ConnectionThread;
        // getAllStackTraces lists only live threads.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().equals(IMThreadListFragment.class.getName() + "$ConnectionThread")).count();
    }

    /** The main screen, opened once an earlier screen's refresh loop has ended. */
    private FragmentMainActivity open() throws InterruptedException {
        waitFor(() -> refreshThreads() == 0);
        screen = Robolectric.buildActivity(FragmentMainActivity.class).setup();
        return screen.get();
    }

    @After
    public void close() throws InterruptedException {
        if (screen != null) {
            // Lifecycle order pause, stop, destroy lets the fragment end its refresh loop, which
            // the wait then confirms.
            screen.pause().stop().destroy();
            waitFor(() -> refreshThreads() == 0);
        }
    }

    private static String texts(View row) {
        StringBuilder sb = new StringBuilder();
        // The predicate always returns false, so find visits every view. Each TextView's text is
        // appended followed by '|' in depth-first order, giving for example "13706000002|hello
        // from two|1|".
        find(row, v -> {
            if (v instanceof TextView) {
                sb.append(((TextView) v).getText()).append('|');
            }
            return false;
        });
        return sb.toString();
    }

    /** The laid-out row showing the thread, or null. */
    private static View row(IMListView list, String threadId) {
        // Lays the list out 800 px high on every call so rows match the current data; a row that
        // falls below 800 px is not found.
        layout(list, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Requires the thread id followed by '|', so a longer id sharing the same prefix does
            // not match.
            if (texts(list.getChildAt(i)).startsWith(threadId + "|")) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the row's context menu and picks an entry. */
    private static void menu(IMListView list, String threadId, int title) {
        // The context menu appears as a list AlertDialog, and its entry is picked by the localized
        // title.
        assertTrue(list.showContextMenuForChild(row(list, threadId)));
        pick((AlertDialog) ShadowDialog.getLatestDialog(), list.getContext().getString(title));
    }

    @Test
    public void receivedThreadIsListedOpensTheChatAndItsMenuWorks() throws Exception {
        Servers s = login();
        String id = "13706000002";
        XMPPTCPConnection peer = peer(s, id);
        send(s, peer, ME, "hello from two");
        // Waits until the thread exists in ImData with exactly one unread message.
        waitFor(() -> ImData.getInstance().getThreadMap().containsKey(id)
                && ImData.getInstance().getThreadMap().get(id).unreadCount.get() == 1);
        ChatKind kind = ImData.getInstance().getThreadMap().get(id);
        FragmentMainActivity main = open();
        IMListView list = main.findViewById(R.id.im_thread_list_DLL);
        waitFor(() -> row(list, id) != null);
        assertTrue(texts(row(list, id)), texts(row(list, id)).contains("|hello from two|1|"));

        // "unread" keeps the thread only while it has unread messages, also in the database
        int unread = Arrays.asList(main.getResources().getStringArray(R.array.app_im_msg_category_value)).indexOf("unread");
        list.categoryView.select(unread);
        menu(list, id, R.string.tag_readed);
        assertEquals(0, kind.unreadCount.get());
        // Marking read must also zero newmsgcount for this thread in the database.
        for (SIXmppThreadInfo stored : IMDataDB.getInstance().queryAllThreads()) {
            assertTrue(!id.equals(stored.username) || stored.newmsgcount == 0);
        }
        // Selecting the category again reapplies the filter, and the now-read thread drops out;
        // category 0 shows it again.
        list.categoryView.select(unread);
        assertNull(row(list, id));
        list.categoryView.select(0);
        menu(list, id, R.string.tag_unread);
        assertEquals(1, kind.unreadCount.get());

        waitFor(() -> System.currentTimeMillis() - AppUtils.lastClickTime > 1000); // taps within 1 s are ignored
        // The tap must start IMMessageListActivity with the thread id under "data" and the unread
        // count of 1 restored just above.
        list.performItemClick(row(list, id), list.getPositionForView(row(list, id)), 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(IMMessageListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("data"));
        assertEquals(1, next.getIntExtra("unreadMsgCount", 0));

        // Pin and unpin toggle isThreadTop; delete removes the thread from ImData and then from
        // the list.
        menu(list, id, R.string.tag_set_top);
        assertTrue(ImData.getInstance().isThreadTop(kind));
        menu(list, id, R.string.tag_cancel_top);
        assertFalse(ImData.getInstance().isThreadTop(kind));
        menu(list, id, R.string.delete);
        assertFalse(ImData.getInstance().getThreadMap().containsKey(id));
        waitFor(() -> row(list, id) == null);
        assertNull(row(list, id));
        // Disconnecting the peer keeps its connection from outliving the test.
        peer.disconnect();
    }

    private static void tap(View v) throws InterruptedException {
        // performClick returns true only when a click listener handled the tap.
        waitFor(() -> System.currentTimeMillis() - AppUtils.lastClickTime > 1000); // taps within 1 s are ignored
        assertTrue(v.performClick());
    }

    @Test
    public void connectionBarFollowsTheImAndPlusMenuOpensItsScreens() throws Exception {
        login();
        ConnectionManager cm = ConnectionManager.getInstance();
        // Holds the connection object from login, since the screen's resume replaces it with a new
        // one.
        Object before = cm.connection;
        FragmentMainActivity main = open();
        View bar = main.findViewById(R.id.im_thread_list__Layout_warning);
        // the list's resume logs in again
        waitFor(() -> cm.connection != before && cm.isLoggedIn() && bar.getVisibility() == View.GONE);
        assertEquals(View.GONE, bar.getVisibility());
        // Dropping the connection must show the bar, and tapping the bar must log in again and
        // hide it.
        cm.connection.disconnect();
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, bar.getVisibility());
        tap(bar);
        waitFor(() -> cm.isLoggedIn() && bar.getVisibility() == View.GONE);
        assertEquals(View.GONE, bar.getVisibility());

        // Listed in the popup's item order, so child i of itemsLayout opens screens[i].
        // resolveActivity maps the intent to the activity that would run.
        Class<?>[] screens = {ContactMsgCenterActivity2.class, CaptureActivity.class, ConfActivity.class};
        for (int i = 0; i < screens.length; i++) {
            tap(main.findViewById(R.id.yxTitle_Right_LL_RLRight));
            MenuPopup popup = (MenuPopup) shadowOf(main.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            popup.itemsLayout.getChildAt(i).performClick();
            assertFalse(popup.isShowing());
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), main.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        }
    }

    @Test
    public void retainChoiceMakesTheWeeklyCleanupDropOlderMessages() throws Exception {
        Servers s = login();
        String id = "13706070003";
        XMPPTCPConnection peer = peer(s, id);
        // One day is 86,400,000 ms. 31 × day is 2,678,400,000, which is above the int limit of
        // 2,147,483,647, so the L makes these products long.
        long day = 24 * 3600 * 1000L, now = System.currentTimeMillis();
        Message m = new Message(JidCreate.entityBareFrom(ME + "@" + s.im.domain()), "old news");
        m.setType(Message.Type.chat);
        m.addExtension(new DelayInformation(new Date(now - 31 * day))); // sent 31 days ago
        peer.sendStanza(m);
        waitFor(() -> ImData.getInstance().getThreadMap().containsKey(id));
        RetainMsgActivity retain = Robolectric.buildActivity(RetainMsgActivity.class).setup().get();
        ((ListView) retain.findViewById(R.id.page_list)).performItemClick(null, 0, 0); // keep 30 days
        // Choosing a retain option finishes the screen.
        assertTrue(retain.isFinishing());
        // Setting the last cleanup to 8 days ago makes the cleanup due when the main screen opens.
        UserSession.getInstance().setClearCacheTime(String.valueOf(now - 8 * day));
        open();
        // The 31-day-old message is beyond the 30 days kept, so the thread goes from memory and
        // from the database, and the cleanup time is reset to at least now.
        waitFor(() -> !ImData.getInstance().getThreadMap().containsKey(id));
        assertFalse(ImData.getInstance().getThreadMap().containsKey(id));
        assertTrue(Long.parseLong(UserSession.getInstance().getClearCacheTime()) >= now);
        for (SIXmppThreadInfo stored : IMDataDB.getInstance().queryAllThreads()) {
            assertNotEquals(id, stored.username);
        }
        peer.disconnect();
    }

    /**
     * Parses the body the same way received messages are parsed, so plain text and extension
     * strings produce the same fields, then sets the time.
     */
    private static SIXmppMessage text(String body, long time) {
        SIXmppMessage m = new SIXmppMessage();
        OnconIMMessage.parseMsgBody(m, body);
        m.time = time;
        return m;
    }

    @Test
    public void groupRowShowsTheMembersHeadAndTheNewestMessage() throws Exception {
        Servers s = login();
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        GroupEntity group = GroupManagePresenterTest.createGroup(s, host, "Head group");
        ChatKind kind = new ChatKind(group.groupid, null, null, ChatKind.ChatType.GROUP);
        long now = System.currentTimeMillis();
        kind.addMessage(text("newer", now));
        kind.addMessage(text("older", now - 1000)); // workers may store them out of order
        // getView with no parent builds the row directly. It must show "newer" by time even though
        // that message was added first.
        View row = new ThreadListAdapter(host, Collections.singletonList(kind)).getView(0, null, null);
        assertTrue(texts(row), texts(row).contains("|newer|"));
        // A group row's head carries the group id, an empty mobile, and the member list from
        // ImData's group info.
        HeadImageView head = (HeadImageView) find(row, v -> v instanceof HeadImageView);
        assertEquals(group.groupid, head.groupId);
        assertEquals("", head.mobile);
        assertEquals(ImData.getInstance().getGroupInfo(group.groupid).getAllMembers(), head.groupMobiles);
        assertTrue(head.groupMobiles.contains(GroupManagePresenterTest.A));
    }

    @Test
    public void recallAndGroupNoticesReadAsTheirChatRows() throws Exception {
        login();
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        SIXmppMessage recalled = text("the recalled text", System.currentTimeMillis());
        // A recall of a message ME sent must read as the "you recalled a message" text.
        recalled.contentType = SIXmppMessage.ContentType.TYPE_REPEAL;
        recalled.sourceType = SIXmppMessage.SourceType.SEND_MESSAGE;
        String me = ImData.getInstance().getUserManager().getDisplayName(ME);
        // Each case pairs a message body (null means the recalled message) with the row text
        // expected. Display names come from the user manager.
        String[][] cases = {
                {null, host.getString(R.string.you) + host.getString(R.string.repeal_a_msg)},
                {OnconIMMessage.EXT_PREFIX + "|||type=15|||subtype=1|||groupId=g7|||groupname=Seven|||operator=" + ME,
                        host.getString(R.string.msg_group_created, me, "Seven")},
                {OnconIMMessage.CHATROOM_PREFIX + "|||groupid=g7|||opt=quit|||operator=" + ME + "|||members=" + ME,
                        host.getString(R.string.chatroom_msg_quit, me)}};
        for (String[] c : cases) {
            SIXmppMessage m = c[0] == null ? recalled : text(c[0], System.currentTimeMillis());
            // A new ChatKind per case, so each row shows only that case's message.
            ChatKind kind = new ChatKind("g7", null, null, ChatKind.ChatType.GROUP);
            kind.addMessage(m);
            View row = new ThreadListAdapter(host, Collections.singletonList(kind)).getView(0, null, null);
            assertTrue(texts(row), texts(row).contains("|" + c[1] + "|"));
        }
    }

    @Test
    public void listKeepsRefreshingAfterAnotherMainScreenIsClosed() throws Exception {
        Servers s = login();
        FragmentMainActivity main = open();
        // A second main screen is built and fully destroyed while the first stays open; the new
        // message must still reach the first list's rows.
        Robolectric.buildActivity(FragmentMainActivity.class).setup().pause().stop().destroy();
        String id = "13706000015";
        XMPPTCPConnection peer = peer(s, id);
        send(s, peer, ME, "after the other closed");
        IMListView list = main.findViewById(R.id.im_thread_list_DLL);
        waitFor(() -> row(list, id) != null);
        assertNotNull(row(list, id));
        assertTrue(texts(row(list, id)), texts(row(list, id)).contains("|after the other closed|"));
        peer.disconnect();
    }
}
