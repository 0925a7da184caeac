/*
 * Checks the "@" mention flow in a group chat: typing "@" in the input opens the member picker for
 * a result. Picking a member returns an AtData, and feeding that result back to the chat puts the
 * mention into the input in place of the typed "@".
 */
package com.ralreno.oncon.app.im.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ChatTestSupport.*;

import android.content.*;
import android.view.*;
import android.widget.*;
import com.ralreno.oncon.*;
import com.ralreno.oncon.activity.*;
import com.ralreno.oncon.data.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class IMGroupMemberListActivityTest {

    /** Member rows of the laid-out list. */
    private static List<View> rows(IMGroupMemberListActivity picker) {
        // Lays out the recycler view 1600 pixels tall so the rows exist as children, then keeps
        // only those with a member name, dropping any other children the list may hold.
        ViewGroup list = layout(picker.indexableLayout.recyclerView, 1600);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.member_name) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    @Test
    public void typedAtPicksAMemberIntoTheInput() throws Exception {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        GroupEntity group = GroupManagePresenterTest.createGroup(login(), host, "At group");
        String a = GroupManagePresenterTest.A;
        IMGroupMessageListActivity chat = Robolectric.buildActivity(IMGroupMessageListActivity.class,
                new Intent().putExtra("data", group.groupid)).setup().get();
        chat.inputView.setText("hi ");
        chat.inputView.setSelection(3);
        // Inserting "@" at the cursor, position 3, is what makes the chat start the picker for a
        // result.
        chat.inputView.getText().insert(3, "@");
        ShadowActivity.IntentForResult opened = shadowOf(chat).getNextStartedActivityForResult();
        IMGroupMemberListActivity picker = Robolectric.buildActivity(IMGroupMemberListActivity.class, opened.intent).setup().get();
        // Three rows: the "all members" entry followed by the group's two members, ME and A.
        waitFor(() -> rows(picker).size() == 3);

        List<String> shown = new ArrayList<>();
        rows(picker).forEach(r -> shown.add(((TextView) r.findViewById(R.id.member_name)).getText().toString()));
        // The first row is the all members entry, formatted with the member count 2.
        assertEquals(List.of(picker.getString(R.string.app_im_group_all_members_with_num, 2)), shown.subList(0, 1));
        assertTrue(shown.toString(), shown.contains(ME) && shown.contains(a));
        // Rows are in the same order as the shown names, so the index of A's name selects A's row.
        rows(picker).get(shown.indexOf(a)).performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        AtData at = (AtData) result.getSerializableExtra("atData");
        assertEquals(a, at.membermobile);
        // The returned name is "@", the number and a trailing space, ready to insert as is.
        assertEquals("@" + a + " ", at.memberName);
        shadowOf(chat).receiveResult(opened.intent, shadowOf(picker).getResultCode(), result);
        // The typed "@" is replaced, not kept: "hi " plus "@A " gives "hi @A ", not "hi @@A ".
        assertEquals("hi @" + a + " ", chat.inputView.getText().toString());
    }
}
