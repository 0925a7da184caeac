/*
 * Checks the department tree: the top level, stepping into a department, opening its members,
 * asking for its room, and going back. The test writes ENT019's departments and members straight
 * into ME's local database, registers the enterprise with department D1 on the server, and sets
 * the enterprise code and name in preferences. It then opens the organization screen, whose title
 * button starts the tree. names joins the adapter's department names with commas, so one assertion
 * covers a whole level.
 */
package com.ralreno.oncon.activity;

import static com.ralreno.oncon.TestAccounts.login;
import static com.ralreno.oncon.TestAccounts.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.ralreno.oncon.R;
import com.ralreno.oncon.TestServers;
import com.ralreno.oncon.application.MyApplication;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Store;
import unnamed.BackgroundTasks;
import unnamed.CircleSpaceDialog;
import unnamed.DepRoomRelationDao;

@RunWith(RobolectricTestRunner.class)
public class DepartmentActivityTest {
    static final String ME = "13709000021";

    private static String names(DepartmentActivity a) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < a.adapter.getCount(); i++) {
            b.append(i == 0 ? "" : ",").append(a.adapter.getItem(i).deptname);
        }
        return b.toString();
    }

    @Test
    public void treeLevelsMembersAndDepartmentRoom() throws Exception {
        // Sets ME's enterprise code on the server record that login returns.
        login(ME).enterCode = "ENT019";
        Store store = TestServers.start().http.store();
        synchronized (store) {
            Store.Enterprise e = new Store.Enterprise();
            e.code = "ENT019";
            e.departments.put("D1", "Dev");
            store.enterprises.put(e.code, e);
        }
        SQLiteDatabase db = BackgroundTasks.getInstance().getDatabase(ME);
        // Old rows are cleared so other tests cannot add entries to the listed levels. Rows with
        // parentid '0' form the top level, Dev and Sales in deptseq order, and D11 sits under D1.
        db.execSQL("DELETE FROM department");
        db.execSQL("DELETE FROM member");
        db.execSQL("DELETE FROM deproom_relation");
        db.execSQL("INSERT INTO department(deptid,deptname,enter_code,parentid,deptseq) VALUES('D1','Dev','ENT019','0','1'),"
                + "('D2','Sales','ENT019','0','2'),('D11','Mobile','ENT019','D1','1')");
        db.execSQL("INSERT INTO member(name,mobile,enter_code,deptid) VALUES('Lead','13709000022','ENT019','D1'),"
                + "('Coder','13709000023','ENT019','D11')");
        MyApplication.getInstance().preferences.setEnterCode("ENT019");
        MyApplication.getInstance().preferences.setEnterName("Nine Co");

        OrganizationFragmentActivity org = Robolectric.buildActivity(OrganizationFragmentActivity.class).setup().get();
        org.findViewById(R.id.common_title_TV_right2).performClick();
        DepartmentActivity a = Robolectric.buildActivity(DepartmentActivity.class, shadowOf(org).getNextStartedActivity()).setup().get();
        assertEquals("Nine Co", a.titleView.getCenterValue());
        assertEquals("Dev,Sales", names(a));

        // Sales has no members and no subdepartments, so tapping it only shows the
        // department_no_person toast and stays on the same level.
        shadowOf(a.listView).performItemClick(1);
        assertEquals(a.getString(R.string.department_no_person), ShadowToast.getTextOfLatestToast());

        shadowOf(a.listView).performItemClick(0);
        assertEquals("Dev", a.titleView.getCenterValue());
        // Inside Dev, the first row "zs" opens Dev's own members (MemberActivity with D1), and the
        // subdepartment Mobile opens D11.
        assertEquals("zs,Mobile", names(a));
        shadowOf(a.listView).performItemClick(0);
        Intent direct = shadowOf(a).getNextStartedActivity();
        assertEquals(MemberActivity.class.getName(), direct.getComponent().getClassName());
        assertEquals("D1", direct.getStringExtra("dep_dep_id"));
        shadowOf(a.listView).performItemClick(1);
        assertEquals("D11", shadowOf(a).getNextStartedActivity().getStringExtra("dep_dep_id"));

        // the department's room: asked of the server, kept locally; this account is not in it
        a.findViewById(R.id.common_title_TV_right).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        CircleSpaceDialog d = (CircleSpaceDialog) ShadowDialog.getLatestDialog();
        // The room id comes from the relation saved locally for D1 in ENT019. The server's group
        // with that id must belong to D1, and the dialog must carry the same id.
        String roomId = new DepRoomRelationDao(ME).getRoomId("D1", "ENT019");
        assertEquals("D1", store.groups.get(roomId).depId);
        assertEquals(roomId, d.roomId);
        assertEquals(a.getString(R.string.no_exit_room), d.message);

        // Back climbs one level instead of closing, which restores the top list and the enterprise
        // title.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Dev,Sales", names(a));
        assertEquals("Nine Co", a.titleView.getCenterValue());
    }
}
