/*
 * Tests the settings screen's exit menu. Both paths log in over the login screen, open settings
 * and pick a menu item. The first item, after confirming, ends the server session, clears the
 * local one and opens the login screen. The second item, after confirming, ends the session and
 * finishes settings. It must not lead to a session-expired screen afterwards.
 */
package com.ralreno.oncon.activity.setting;

import static com.ralreno.oncon.activity.BaseLoginActivityTest.nextStarted;
import static com.ralreno.oncon.activity.BaseLoginActivityTest.startedClass;
import static com.ralreno.oncon.activity.BaseLoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.TestServers;
import com.ralreno.oncon.activity.BaseLoginActivityTest;
import com.ralreno.oncon.activity.LoginActivity;
import com.ralreno.oncon.activity.SessionTokenInvalidDialogActivity;
import com.ralreno.oncon.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Servers;
import unnamed.UserSession;

@RunWith(RobolectricTestRunner.class)
public class SettingBottomViewTest {

    /** Logs in on the login screen, opens settings and picks the exit menu's item. */
    private static SettingBottomView loginThenExitMenu(int item) throws Exception {
        LoginActivity login = BaseLoginActivityTest.openLogin();
        // The test adds this user to the HTTP stub before calling, so the login succeeds.
        BaseLoginActivityTest.typeAndLogin(login, "13703000031", "logout1");
        // Takes the activity started by the login, so the next check sees what settings starts.
        nextStarted(login);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View v = settings.findViewById(R.id.setting_exit);
        v.performClick();
        // Picks from the menu that the exit row's click just opened: 0 is change account and 1 is
        // exit.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        // The exit row sits somewhere inside the bottom view, so its parents are climbed until
        // that view is reached.
        while (!(v instanceof SettingBottomView)) {
            v = (View) v.getParent();
        }
        return (SettingBottomView) v;
    }

    @Test
    public void changeAccountLogsOutToLoginAndExitEndsTheSession() throws Exception {
        Servers s = TestServers.start();
        s.http.addUser("13703000031", "logout1", "Leaving");
        SettingBottomView bottom = loginThenExitMenu(0);
        String sessionId = UserSession.getInstance().getSessionId();
        // This is a precondition: the login must have created a server-side session before logging
        // out can end it.
        assertTrue(s.http.isSessionValid(sessionId));
        bottom.changeAccountDialog.rightButton.performClick();
        // The expected class name of the login screen is kept as a string resource.
        assertEquals(bottom.getContext().getString(R.string.login_class),
                startedClass(nextStarted((SettingActivity) bottom.getContext())));
        assertFalse(s.http.isSessionValid(sessionId));
        assertNull(UserSession.getInstance().getSessionId());

        // Logs in a second time, so the exit path starts from a fresh session.
        SettingBottomView exit = loginThenExitMenu(1);
        String second = UserSession.getInstance().getSessionId();
        exit.exitAppDialog.rightButton.performClick();
        SettingActivity settings = (SettingActivity) exit.getContext();
        // The exit ends the session and finishes settings without blocking, so both are polled.
        assertTrue(waitFor(() -> !s.http.isSessionValid(second) && settings.isFinishing()));
        // 退出后不再用已结束的会话发请求 (否则弹出 "会话过期")
        Thread.sleep(500);
        // Drains every started activity. None may be the session-invalid dialog.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(SessionTokenInvalidDialogActivity.class.getName(), startedClass(i));
        }
    }
}
