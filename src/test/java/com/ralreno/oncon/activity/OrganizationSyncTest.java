/*
 * Tests an organisation member's login and what it brings: loginAsMember seeds two users with the
 * same enterprise code in the stub HTTP server's store, logs ME in through the login screen and
 * waits until ContactStore reports sync flag "1" for ME. The first test has the colleague send a
 * chat over a peer XMPP connection. It then checks that the colleague's name appears in the chat
 * list, the notification title and the member list reached through the organisation screen and the
 * department tree. The second test creates a group with the colleague as member and checks the
 * server's store. Each test starts its own servers through TestServers.start().
 */
package com.ralreno.oncon.activity;

import static com.ralreno.oncon.activity.BaseLoginActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.TestServers;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.app.im.group.CreateGroupActivity;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import stubs.server.Servers;
import stubs.server.Store;
import unnamed.ChatTestSupport;
import unnamed.ContactStore;
import unnamed.GroupManagePresenter;
import unnamed.GroupType;
import unnamed.IMThreadListFragment;

/** A member of ENT001 logs in on the login screen: the data preparation brings the server's organisation. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationSyncTest {
    static final String ME = "13715000001";
    static final String COLLEAGUE = "13715000002";

    /** Logs ME in through the login screen; the main screen's intent once the contacts are synced. */
    private static Intent loginAsMember(Servers s) throws Exception {
        // Users are added only when the store lacks them, so calling this again against the same
        // servers adds no duplicates, and an existing user keeps the fields it already has.
        for (String mobile : new String[]{ME, COLLEAGUE}) {
            if (s.http.user(mobile) == null) {
                Store.User u = s.http.addUser(mobile, "pw15", ME.equals(mobile) ? "Wang Lei" : "Zhao Min");
                u.enterCode = "ENT001";
                // The employee id is the mobile from index 7 on, e.g. "13715000002".substring(7)
                // gives "0002".
                u.empId = mobile.substring(7);
                // The two members sit in different departments, D01 for ME and D02 for the
                // colleague.
                u.deptId = ME.equals(mobile) ? "D01" : "D02";
                u.position = "Buyer";
            }
        }
        LoginActivity login = openLogin();
        typeAndLogin(login, ME, "pw15");
        // The main screen's intent is taken before the sync wait and handed back, so the caller
        // can build the main screen from it later.
        Intent main = nextStarted(login);
        // The login is done only once the contact store marks ME's sync flag as "1"; the assertion
        // fails the test otherwise.
        assertTrue(waitFor(() -> "1".equals(new ContactStore().getSyncFlag(ME))));
        return main;
    }

    /**
     * True when no live thread's class is the nested ConnectionThread of IMThreadListFragment; the
     * class is matched by its name string.
     */
    private static boolean refreshLoopsStopped() {
        return Thread.getAllStackTraces().keySet().stream().noneMatch(
                t -> t.getClass().getName().equals(IMThreadListFragment.class.getName() + "$ConnectionThread"));
    }

    @Test
    public void chatsAndTheTreeNameColleaguesAndTheContactsIconOpensTheOrganisation() throws Exception {
        Servers s = TestServers.start();
        Intent mainIntent = loginAsMember(s);
        // The peer sends only after the connection manager reports ME logged in, so the message
        // goes to a logged-in session.
        assertTrue(waitFor(() -> ME.equals(ConnectionManager.getInstance().getUsername())
                && ConnectionManager.getInstance().isLoggedIn()));
        XMPPTCPConnection peer = ChatTestSupport.peer(s, COLLEAGUE);
        ChatTestSupport.send(s, peer, ME, "hi from sales");
        // Its result is not asserted; the main screen is built only after this call returns.
        waitFor(OrganizationSyncTest::refreshLoopsStopped);
        // setup() runs the activity through create, start and resume with the intent the login
        // screen started.
        ActivityController<FragmentMainActivity> screen = Robolectric.buildActivity(FragmentMainActivity.class, mainIntent).setup();
        try {
            View list = screen.get().findViewById(R.id.im_thread_list_DLL);
            // findViewsWithText appends its matches to this list, so the check inside the wait
            // passes once any view carries the colleague's name.
            ArrayList<View> named = new ArrayList<>();
            assertTrue(waitFor(() -> {
                ChatTestSupport.layout(list, 800).findViewsWithText(named, "Zhao Min", View.FIND_VIEWS_WITH_TEXT);
                return !named.isEmpty();
            }));
            // the message's notification is titled with the name the row shows
            NotificationManager nm = (NotificationManager) screen.get().getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification is looked up under the id COLLEAGUE.hashCode(), so the assertion
            // holds only if the message's notification was posted with that id.
            assertEquals("Zhao Min", String.valueOf(shadowOf(nm).getNotification(COLLEAGUE.hashCode()).extras.getCharSequence(Notification.EXTRA_TITLE)));

            // This title click must start the organisation screen; the started intent is checked
            // by class name before it is opened.
            screen.get().findViewById(R.id.yxTitle_Right_LL_RLCenter).performClick();
            Intent orgIntent = shadowOf(screen.get()).getNextStartedActivity();
            assertEquals(OrganizationFragmentActivity.class.getName(), orgIntent.getComponent().getClassName());
            OrganizationFragmentActivity org = open(OrganizationFragmentActivity.class, orgIntent);
            org.findViewById(R.id.common_title_TV_right2).performClick();
            DepartmentActivity tree = open(DepartmentActivity.class, shadowOf(org).getNextStartedActivity());
            // The tree lists Development at position 0 and Sales at position 1, so the click on
            // item 1 below opens Sales.
            assertEquals("Ralreno Test Co", tree.titleView.getCenterValue());
            assertEquals("Development", tree.adapter.getItem(0).deptname);
            assertEquals("Sales", tree.adapter.getItem(1).deptname);
            shadowOf(tree.listView).performItemClick(1);
            MemberActivity members = open(MemberActivity.class, shadowOf(tree).getNextStartedActivity());
            ListView names = members.findViewById(R.id.member_listview);
            // Every item is written between bars, so contains("|Zhao Min  Buyer|") matches a whole
            // row, e.g. a single item "Zhao Min  Buyer" gives "|Zhao Min  Buyer|", while "Zhao Min
            // Buyer2" would not match; the whole string is also the failure message.
            StringBuilder shown = new StringBuilder("|");
            for (int i = 0; i < names.getCount(); i++) {
                shown.append(names.getItemAtPosition(i)).append('|');
            }
            assertTrue(shown.toString(), shown.toString().contains("|Zhao Min  Buyer|"));
        } finally {
            // Teardown runs even after a failed assertion: the peer disconnects, the screen is
            // destroyed, and the test then waits for the refresh threads to end so none are left
            // over for the next test.
            peer.disconnect();
            screen.pause().stop().destroy();
            waitFor(OrganizationSyncTest::refreshLoopsStopped);
        }
    }

    @Test
    public void aStaffOnlyGroupTakesAColleague() throws Exception {
        Servers s = TestServers.start();
        loginAsMember(s);
        // A GroupType with type id GT15 and enter type "2" is handed to the create screen under
        // GROUP_TYPE_DETAIL_KEY.
        GroupType staffOnly = new GroupType();
        staffOnly.typeId = "GT15";
        staffOnly.enterType = "2";
        CreateGroupActivity create = open(CreateGroupActivity.class, new Intent()
                .putExtra(GroupManagePresenter.GROUP_TYPE_DETAIL_KEY, staffOnly));
        create.nameInput.setText("Buyers");
        create.companyInput.setText("ENT001");
        create.membersInput.setText(COLLEAGUE);
        create.findViewById(R.id.common_title_TV_right2).performClick();
        // The create screen finishing is taken as the sign that the group request completed.
        assertTrue(waitFor(create::isFinishing));
        // findFirst().get() throws NoSuchElementException when no group named Buyers exists, which
        // fails the test.
        Store.Group group = s.http.store().groups.values().stream().filter(g -> "Buyers".equals(g.name)).findFirst().get();
        assertTrue(group.members.contains(COLLEAGUE));
    }
}
