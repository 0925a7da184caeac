/*
 * Tests GroupManagePresenter against the stub HTTP server: creating a group, inviting, toggling an
 * owner, refusing the last owner's step-down, leaving, and saving and reading back the join right
 * and the QR code. Each presenter call takes a callback that sets an AtomicReference, and waitFor
 * polls until it is set. The test then checks both the presenter's GroupEntity and the server's
 * stored record. createGroup and A are public so other screen tests can build a group of ME and A.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.ChatTestSupport.*;

import com.ralreno.oncon.*;
import com.ralreno.oncon.activity.*;
import java.util.*;
import java.util.concurrent.atomic.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import stubs.server.*;

@RunWith(RobolectricTestRunner.class)
public class GroupManagePresenterTest {
    public static final String A = "13706000006";

    /** Creates a group of ME and A through the presenter, with a group type from the server. */
    public static GroupEntity createGroup(Servers s, BaseActivity host, String name) throws Exception {
        if (s.http.user(A) == null) {
            s.http.addUser(A, "123456", "Member A");
        }
        GroupManagePresenter presenter = new GroupManagePresenter(host);
        AtomicReference<List<GroupType>> types = new AtomicReference<>();
        // The first type returned for "ENT001" is used to create the group, so an empty list fails
        // at get(0).
        presenter.queryGroupTypes("ENT001", (list, ok) -> types.set(list));
        waitFor(() -> types.get() != null);
        GroupEntity group = new GroupEntity();
        group.name = name;
        group.addMember(A);
        AtomicReference<Boolean> created = new AtomicReference<>();
        // The caller relies on the presenter filling group.groupid, which the tests use to look up
        // the server record.
        presenter.createGroup(group, types.get().get(0), (g, ok) -> created.set(ok));
        waitFor(() -> created.get() != null);
        assertTrue(created.get());
        return group;
    }

    /**
     * setOwner toggles the role: the first call for a member makes them owner and the next call
     * removes it, as the test shows.
     */
    private static void setOwner(GroupManagePresenter p, GroupEntity g, String member) throws Exception {
        AtomicReference<Boolean> done = new AtomicReference<>();
        p.setGroupOwner(g, member, (id, role, ok) -> done.set(ok));
        waitFor(() -> done.get() != null);
        assertTrue(done.get());
    }

    @Test
    public void createInviteOwnerToggleAndLeave() throws Exception {
        Servers s = login();
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        GroupEntity group = createGroup(s, host, "UI team");
        // The server's own record object, so later assertions see invites and role changes without
        // fetching it again.
        Store.Group onServer = s.http.store().groups.get(group.groupid);
        assertEquals("UI team", onServer.name);
        assertTrue(onServer.owners.contains(ME) && onServer.members.contains(A));

        GroupManagePresenter presenter = new GroupManagePresenter(host);
        s.http.addUser("13706000007", "123456", "Member B");
        HashMap<String, Object> invite = new HashMap<>();
        // Invitees are keyed by mobile number with an empty value.
        invite.put("13706000007", "");
        AtomicReference<Boolean> invited = new AtomicReference<>();
        presenter.inviteMembers(group, invite, invited::set);
        waitFor(() -> invited.get() != null);
        assertTrue(onServer.members.contains("13706000007") && group.getAllMembers().contains("13706000007"));

        setOwner(presenter, group, A);
        assertTrue(onServer.owners.contains(A) && group.owners.contains(A));
        setOwner(presenter, group, A);
        assertFalse(onServer.owners.contains(A));
        // the only owner can't step down: no confirm button
        presenter.setGroupOwner(group, ME, null);
        // The latest dialog is the confirmation, and its right button is hidden when ME is the
        // only owner.
        assertEquals(android.view.View.GONE, ((CustomDialog) ShadowDialog.getLatestDialog()).rightButton.getVisibility());

        // exitGroup only opens a confirmation; clicking its right button sends the request, and
        // success shows up as the exit toast.
        presenter.exitGroup(group);
        ((CustomDialog) ShadowDialog.getLatestDialog()).rightButton.performClick();
        waitFor(() -> host.getString(R.string.im_exit_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(onServer.members.contains(ME));
    }

    @Test
    public void inRightIsSavedAndReadBackAndQrCodeNamesTheGroup() throws Exception {
        Servers s = login();
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        GroupEntity group = createGroup(s, host, "Open team");
        GroupManagePresenter presenter = new GroupManagePresenter(host);
        AtomicReference<Integer> saved = new AtomicReference<>(), read = new AtomicReference<>();
        GroupManagePresenter.InRightCallback callback = new GroupManagePresenter.InRightCallback() {
            public void onInRightSaved(String groupId, int inRight) {
                saved.set(inRight);
            }

            public void onInRightChanged(String groupId, int inRight) {
                read.set(inRight);
            }
        };
        // Saving 2 is checked three ways: in the saved callback, in the server store, and in the
        // toast text.
        presenter.setInRight(group, 2, callback);
        waitFor(() -> saved.get() != null);
        assertEquals(2, saved.get().intValue());
        assertEquals(2, s.http.store().groups.get(group.groupid).inRight);
        assertEquals(host.getString(R.string.group_inright_opened), ShadowToast.getTextOfLatestToast());

        // A fresh entity carrying only the groupid proves that refreshGroupInfo reads inRight from
        // the server, not from the earlier object.
        GroupEntity fresh = new GroupEntity();
        fresh.groupid = group.groupid;
        presenter.refreshGroupInfo(fresh, callback);
        waitFor(() -> read.get() != null);
        assertEquals(2, fresh.inRight);

        AtomicReference<String> qr = new AtomicReference<>();
        // The QR code string must end with "groupid=" plus the group id.
        presenter.queryQrCode(group.groupid, (id, code) -> qr.set(code));
        waitFor(() -> qr.get() != null);
        assertTrue(qr.get(), qr.get().endsWith("groupid=" + group.groupid));
    }
}
