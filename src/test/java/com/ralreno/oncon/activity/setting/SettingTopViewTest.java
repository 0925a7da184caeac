/*
 * Tests the upper part of the settings screen against the HTTP stub's user record. It covers the
 * auto-update toggle, the location-monitoring row, the rows that open other screens and the
 * language pick. The monitoring row's visibility and checked state come from the server's answer.
 * Switching the row writes the state back as update_locmonitor_state requests. Because that work
 * finishes later, the test waits on it by polling and by counting those requests.
 */
package com.ralreno.oncon.activity.setting;

import com.ralreno.oncon.TestServers;

import static com.ralreno.oncon.TestAccounts.login;
import static com.ralreno.oncon.TestAccounts.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.DisturbOpenOrCloseSetActivity;
import com.ralreno.oncon.activity.LanguageChangeActivity;
import com.ralreno.oncon.activity.SettingActivity;
import com.ralreno.oncon.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Store;
import unnamed.AppSessionManager;
import unnamed.ConfigConstants;

@RunWith(RobolectricTestRunner.class)
public class SettingTopViewTest {

    /**
     * Builds and sets up a SettingActivity. It then climbs from the auto-update toggle to the
     * SettingTopView that holds it.
     */
    private static SettingTopView open() {
        View v = Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.togglebutton_auto_update);
        while (!(v instanceof SettingTopView)) {
            v = (View) v.getParent();
        }
        return (SettingTopView) v;
    }

    /**
     * Returns the class name of the next started activity. It fails with a NullPointerException if
     * nothing was started.
     */
    private static String next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void autoUpdateLocationMonitoringAndRows() throws Exception {
        Store.User me = login("13709000041");
        // The server reports monitoring as on for this user.
        me.locMonitorState = "1";
        // The row is still expected to show with this flag false; the second test sets it true yet
        // expects the row hidden when the server refuses.
        ConfigConstants.showLocMoniter = false;
        // Starts with auto-update off, so the single click must turn it on.
        MyApplication.getInstance().preferencesManager.setAutoUpdate(false);
        // Counts the writes before the screen opens, so only the screen's own write-back is waited
        // for.
        int writesBefore = writes();
        SettingTopView top = open();
        top.autoUpdateToggle.performClick();
        assertTrue(MyApplication.getInstance().preferencesManager.isAutoUpdate());

        // monitoring allowed and on at the server: the row shows, switched on; switching off reaches the server
        waitFor(() -> top.locMoniterToggle.isChecked());
        // showing the server's state writes it back once (the toggle's listener): let that finish
        waitFor(() -> writes() > writesBefore);
        Thread.sleep(500); // and its answer, which sets the toggle again
        // The server's answer may set the toggle again, so it is waited on once more before the
        // asserts.
        waitFor(() -> top.locMoniterToggle.isChecked());
        assertEquals(View.VISIBLE, top.locMoniterSwitchLayout.getVisibility());
        assertTrue(top.locMoniterToggle.isChecked());
        top.locMoniterToggle.performClick();
        // Switching off must reach the stub, where the user's state becomes "0", and the toggle
        // must end unchecked.
        waitFor(() -> "0".equals(me.locMonitorState) && !top.locMoniterToggle.isChecked());
        assertEquals("0", me.locMonitorState);
        assertFalse(top.locMoniterToggle.isChecked());

        // Each row opens its own screen, checked in order from the started-activity queue.
        top.disturbLayout.performClick();
        assertEquals(DisturbOpenOrCloseSetActivity.class.getName(), next());
        top.languageChangeLayout.performClick();
        assertEquals(LanguageChangeActivity.class.getName(), next());
    }

    @Test
    public void monitoringNotAllowedHidesTheRowAndIsRefused() throws Exception {
        Store.User me = login("13709000042");
        // The server does not allow monitoring for this user.
        me.locMonitorAuth = false;
        ConfigConstants.showLocMoniter = true;
        SettingTopView top = open();
        waitFor(() -> top.locMoniterSwitchLayout.getVisibility() == View.GONE);
        assertEquals(View.GONE, top.locMoniterSwitchLayout.getVisibility());

        // Clicking the hidden toggle is refused: it stays unchecked and the server state is
        // asserted as "0".
        top.locMoniterToggle.performClick();
        waitFor(() -> !top.locMoniterToggle.isChecked());
        assertFalse(top.locMoniterToggle.isChecked());
        assertEquals("0", me.locMonitorState);
    }

    @Test
    public void languagePickIsStoredAndAnnounced() throws Exception {
        login("13709000043");
        java.util.List<String> heard = new java.util.ArrayList<>();
        // Records the action of each broadcast it hears.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        };
        // The receiver is registered for the action name exactly as the app spells it.
        AppSessionManager.registerLocalReceiver(RuntimeEnvironment.getApplication(), receiver, new IntentFilter("ONCON_LANGUAGE_CHANGEED"));
        LanguageChangeActivity screen = Robolectric.buildActivity(LanguageChangeActivity.class).setup().get();
        ListView rows = screen.findViewById(R.id.page_list);
        assertEquals(0, rows.getCheckedItemPosition()); // nothing stored: the system default
        rows.performItemClick(null, 1, 0); // English
        waitFor(() -> !heard.isEmpty());
        // Picking row 1 stores "en-US" as the system language.
        assertEquals("en-US", MyApplication.getInstance().settings.getSystemLanguage());
        // Exactly one language broadcast is heard.
        assertEquals(java.util.Collections.singletonList("ONCON_LANGUAGE_CHANGEED"), heard);
        assertTrue(screen.isFinishing());
        // Unregistered so later broadcasts don't reach this test's list.
        AppSessionManager.unregisterLocalReceiver(RuntimeEnvironment.getApplication(), receiver);
    }

    /**
     * Counts the update_locmonitor_state requests logged by the HTTP stub. An IOException from
     * TestServers.start is rethrown as an AssertionError, which fails the test.
     */
    private static int writes() {
        try {
            return java.util.Collections.frequency(TestServers.start().http.requestTypes(), "update_locmonitor_state");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
