/*
 * Checks the two filter chips of MainSearchActivity. The thread chip limits the search to the
 * chats found at the moment it is clicked. The time chip keeps only chats that have a message from
 * today. Three P2P threads are put straight into ImData's shared thread map and removed in
 * finally, so other tests using the singleton do not see them.
 */
package com.ralreno.oncon.app.search;

import static com.ralreno.oncon.TestAccounts.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Map;

import unnamed.ChatKind;
import unnamed.ImData;

@RunWith(RobolectricTestRunner.class)
public class SearchParamAdapterTest {
    static final String[] IDS = {"13708060101", "13708060102", "13708060103"};

    /**
     * Returns chip i (0 for threads, 1 for time) from the RecyclerView that is the third child of
     * the input's parent. Measuring, laying out and idling the looper first creates the view
     * holders. Without them findViewHolderForAdapterPosition has nothing to return.
     */
    private static TextView chip(MainSearchActivity a, int i) {
        RecyclerView chips = (RecyclerView) ((android.view.ViewGroup) a.input.getParent()).getChildAt(2);
        chips.measure(0, 0);
        chips.layout(0, 0, 1000, 100);
        shadowOf(Looper.getMainLooper()).idle();
        return (TextView) chips.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.param_item);
    }

    @Test
    public void chipsNarrowTheSearchToFoundChatsAndToday() throws Exception {
        login("13708060100");
        Map<String, ChatKind> threads = ImData.getInstance().getThreadMap();
        SIXmppMessage today = new SIXmppMessage();
        // Only the first thread gets a message stamped now, so it is the only one that passes the
        // today filter.
        today.time = System.currentTimeMillis();
        threads.put(IDS[0], new ChatKind(IDS[0], "Zeta one", new ArrayList<SIXmppMessage>(), ChatKind.ChatType.P2P));
        threads.get(IDS[0]).addMessage(today);
        threads.put(IDS[1], new ChatKind(IDS[1], "Zeta two", new ArrayList<SIXmppMessage>(), ChatKind.ChatType.P2P));
        MainSearchActivity a = Robolectric.buildActivity(MainSearchActivity.class).setup().get();
        try {
            assertEquals(a.getString(R.string.app_search_main_param_thread), chip(a, 0).getText().toString());
            a.input.setText("zeta");
            // The assertion expects both "Zeta" chats to match the lower-case query.
            assertEquals(2, a.results.size());

            chip(a, 0).performClick(); // limit to the two chats found
            // Once selected, the label adds the number of chats it is limited to, here 2.
            assertEquals(a.getString(R.string.app_search_main_param_thread) + "(2)", chip(a, 0).getText().toString());
            assertTrue(chip(a, 0).isSelected());
            // The third chat is added after the chip is selected, and the changed query reruns the
            // search. The result is still 2, which shows the limit keeps the chats captured at the
            // click.
            threads.put(IDS[2], new ChatKind(IDS[2], "Zeta three", new ArrayList<SIXmppMessage>(), ChatKind.ChatType.P2P));
            a.input.setText("zeta ");
            assertEquals(2, a.results.size());

            chip(a, 1).performClick(); // only chats with a message of today
            // The time chip's label now begins with a date in parentheses.
            assertTrue(chip(a, 1).getText().toString().startsWith("(20"));
            assertEquals(1, a.results.size());
            assertEquals(IDS[0], a.results.get(0).getThreadId());

            chip(a, 0).performClick();
            chip(a, 1).performClick();
            assertFalse(chip(a, 0).isSelected());
            assertEquals(a.getString(R.string.app_search_main_param_time), chip(a, 1).getText().toString());
            // With both chips cleared, all three chats match again.
            assertEquals(3, a.results.size());
        } finally {
            for (String id : IDS) {
                threads.remove(id);
            }
        }
    }
}
