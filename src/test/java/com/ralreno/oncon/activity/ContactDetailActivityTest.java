/*
 * Checks the contact card: opening it from a department's member list, adding a top contact,
 * giving it a remark and removing it, and inviting a number with no account. setUp signs in the
 * colleague first so the server knows that mobile, then signs in as ME and replaces ME's local
 * member table with one colleague row. card builds the activity directly from a MemberData extra,
 * and linkmen reads ME's top contacts from the server's store.
 */
package com.ralreno.oncon.activity;

import static com.ralreno.oncon.TestAccounts.login;
import static com.ralreno.oncon.TestAccounts.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.data.MemberData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.server.Store;
import unnamed.BackgroundTasks;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailActivityTest {
    static final String ME = "13709000001";
    static final String COLLEAGUE = "13709000002";
    Store.User me;

    @Before
    public void setUp() throws Exception {
        Store.User c = login(COLLEAGUE);
        // The colleague's position is set on its server record after its login.
        c.position = "Engineer";
        me = login(ME);
        // The old member rows are deleted first. The new row's enter_code ENT009 and deptid D1
        // match the extras MemberActivity is opened with below.
        BackgroundTasks.getInstance().getDatabase(ME).execSQL("DELETE FROM member");
        BackgroundTasks.getInstance().getDatabase(ME).execSQL("INSERT INTO member(name,sex,position,mobile,email,"
                + "empid,enter_code,deptid,visible) VALUES('Colleague','1','Engineer',?,'c@ent.example','E2','ENT009','D1','0')",
                new Object[]{COLLEAGUE});
    }

    private static ContactDetailActivity card(String name, String mobile) {
        MemberData m = new MemberData();
        m.name = name;
        m.mobile = mobile;
        return Robolectric.buildActivity(ContactDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ContactDetailActivity.class).putExtra("memberToDetail", m)).setup().get();
    }

    private List<Store.LinkMan> linkmen() throws Exception {
        // getOrDefault gives an empty list when ME has no entry, so the emptiness check after
        // removal holds whether the server drops the key or keeps an empty list.
        return com.ralreno.oncon.TestServers.start().http.store().linkmen.getOrDefault(me.id, new java.util.ArrayList<>());
    }

    @Test
    public void memberOpensCardWithStaffFieldsAndChat() throws Exception {
        Store store = com.ralreno.oncon.TestServers.start().http.store();
        synchronized (store) { // one friend-circle post with a picture
            store.posts.add(new String[]{"p02", COLLEAGUE, "", "", store.storeFile("fc.png", new byte[]{1})});
        }
        Intent list = new Intent(RuntimeEnvironment.getApplication(), MemberActivity.class)
                .putExtra("dep_enter_code", "ENT009").putExtra("dep_dep_id", "D1");
        MemberActivity members = Robolectric.buildActivity(MemberActivity.class, list).setup().get();
        ListView lv = members.findViewById(R.id.member_listview);
        // Position 0 is the only member row, the colleague. The click starts the card, which is
        // built from that intent.
        shadowOf(lv).performItemClick(0);
        ContactDetailActivity a = Robolectric.buildActivity(ContactDetailActivity.class,
                shadowOf(members).getNextStartedActivity()).setup().get();
        assertEquals("Colleague", a.nameTv.getText().toString());
        assertEquals("Engineer|c@ent.example", a.positionTv.getText() + "|" + a.emailTv.getText());
        // The sub-content rows arrive after a load. Seven rows are expected, and the first shows
        // the colleague's server display name "User 02".
        waitFor(() -> a.subContentLl.getChildCount() > 0);
        assertEquals(7, a.subContentLl.getChildCount());
        assertEquals("User 02", ((TextView) a.subContentLl.getChildAt(0).findViewById(R.id.content)).getText().toString());
        assertEquals(a.getString(R.string.chat), a.chatOrInviteTv.getText().toString());
        // With the single post added above, the second friend-circle item ends hidden while the
        // first stays visible.
        waitFor(() -> a.fcItem2.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, a.fcItem1.getVisibility());

        a.chatOrInviteTv.performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        // The class name and the data extra are joined, so one assertion checks both that a chat
        // opens and that it is with the colleague's mobile.
        assertEquals(IMMessageListActivity.class.getName() + COLLEAGUE, chat.getComponent().getClassName() + chat.getStringExtra("data"));
    }

    @Test
    public void topContactAddRemarkAndRemoveReachTheServer() throws Exception {
        ContactDetailActivity a = card("Colleague", COLLEAGUE);
        // The remark row stays hidden until the contact is added.
        waitFor(() -> a.addTopContact.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.remarkEdit.getVisibility());

        // The same button adds here and removes further down. Each click changes ME's list on the
        // server.
        a.addTopContact.performClick();
        waitFor(() -> a.remarkEdit.getVisibility() == View.VISIBLE);
        assertEquals(COLLEAGUE, linkmen().get(0).mobile);

        a.remarkEdit.performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        AddLinkmanActivity e = Robolectric.buildActivity(AddLinkmanActivity.class, edit).setup().get();
        e.remarkEdit.setText("Old friend");
        e.findViewById(R.id.linkman_save).performClick();
        waitFor(e::isFinishing);
        // Robolectric does not pass results between activities, so the editor's result code and
        // intent are handed back to the card by hand. The card then shows the remark in place of
        // the name.
        shadowOf(a).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        assertEquals("Old friend", a.nameTv.getText().toString());
        assertEquals("Old friend", linkmen().get(0).remark);

        a.addTopContact.performClick();
        waitFor(() -> a.remarkEdit.getVisibility() == View.GONE);
        assertEquals(View.GONE, a.remarkEdit.getVisibility());
        assertTrue(linkmen().isEmpty());
    }

    @Test
    public void numberWithoutAccountGetsAnSmsInvite() throws Exception {
        ContactDetailActivity a = card("Not Yet", "13709000009");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A mobile the server does not know shows invite and the SMS row. Invite opens an smsto
        // intent for that number with a non-empty body.
        assertEquals(a.getString(R.string.invite), a.chatOrInviteTv.getText().toString());
        assertEquals(View.VISIBLE, a.sendMsgMobile.getVisibility());
        a.chatOrInviteTv.performClick();
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals("smsto:13709000009", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").length() > 0);
    }
}
