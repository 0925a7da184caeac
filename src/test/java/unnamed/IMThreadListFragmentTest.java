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
import com.ralreno.oncon.app.im.ui.*;
import java.util.*;
import org.jivesoftware.smack.tcp.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import stubs.server.*;

@RunWith(RobolectricTestRunner.class)
public class IMThreadListFragmentTest {

    private static String texts(View row) {
        StringBuilder sb = new StringBuilder();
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
        layout(list, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).startsWith(threadId + "|")) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the row's context menu and picks an entry. */
    private static void menu(IMListView list, String threadId, int title) {
        assertTrue(list.showContextMenuForChild(row(list, threadId)));
        pick((AlertDialog) ShadowDialog.getLatestDialog(), list.getContext().getString(title));
    }

    @Test
    public void receivedThreadIsListedOpensTheChatAndItsMenuWorks() throws Exception {
        Servers s = login();
        String id = "13706000002";
        XMPPTCPConnection peer = peer(s, id);
        send(s, peer, ME, "hello from two");
        waitFor(() -> ImData.getInstance().getThreadMap().containsKey(id)
                && ImData.getInstance().getThreadMap().get(id).unreadCount.get() == 1);
        ChatKind kind = ImData.getInstance().getThreadMap().get(id);
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        IMListView list = main.findViewById(R.id.im_thread_list_DLL);
        waitFor(() -> row(list, id) != null);
        assertTrue(texts(row(list, id)), texts(row(list, id)).contains("|hello from two|1|"));

        // "unread" keeps the thread only while it has unread messages, also in the database
        int unread = Arrays.asList(main.getResources().getStringArray(R.array.app_im_msg_category_value)).indexOf("unread");
        list.categoryView.select(unread);
        menu(list, id, R.string.tag_readed);
        assertEquals(0, kind.unreadCount.get());
        for (SIXmppThreadInfo stored : IMDataDB.getInstance().queryAllThreads()) {
            assertTrue(!id.equals(stored.username) || stored.newmsgcount == 0);
        }
        list.categoryView.select(unread);
        assertNull(row(list, id));
        list.categoryView.select(0);
        menu(list, id, R.string.tag_unread);
        assertEquals(1, kind.unreadCount.get());

        list.performItemClick(row(list, id), list.getPositionForView(row(list, id)), 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(IMMessageListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("data"));
        assertEquals(1, next.getIntExtra("unreadMsgCount", 0));

        menu(list, id, R.string.tag_set_top);
        assertTrue(ImData.getInstance().isThreadTop(kind));
        menu(list, id, R.string.tag_cancel_top);
        assertFalse(ImData.getInstance().isThreadTop(kind));
        menu(list, id, R.string.delete);
        assertFalse(ImData.getInstance().getThreadMap().containsKey(id));
        waitFor(() -> row(list, id) == null);
        assertNull(row(list, id));
        peer.disconnect();
    }
}
