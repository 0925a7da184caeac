/*
 * Checks the work-number login. The login screen's third-party button starts the class named by
 * the workno_login_class string, and signing in there with a work number and password reaches the
 * main screen. It reuses BaseLoginActivityTest's helpers and the shared test servers.
 */
package com.ralreno.oncon.activity;

import static com.ralreno.oncon.activity.BaseLoginActivityTest.nextStarted;
import static com.ralreno.oncon.activity.BaseLoginActivityTest.open;
import static com.ralreno.oncon.activity.BaseLoginActivityTest.startedClass;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ralreno.oncon.R;
import com.ralreno.oncon.TestServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Servers;
import unnamed.UserSession;

@RunWith(RobolectricTestRunner.class)
public class BaseWorkNoLoginActivityTest {

    @Test
    public void workNumberLoginReachesMainScreen() throws Exception {
        Servers s = TestServers.start();
        // The user is looked up by work number W3061, yet the session afterwards reports the
        // mobile 13703000061.
        s.http.addUser("13703000061", "work123", "Worker").workNo = "W3061";
        LoginActivity login = BaseLoginActivityTest.openLogin();
        login.thirdPartyButton.performClick();
        Intent open = nextStarted(login);
        assertEquals(login.getString(R.string.workno_login_class), startedClass(open));
        WorkNoLoginActivity page = open(WorkNoLoginActivity.class, open);
        page.workNoEdit.setText("W3061");
        page.passwordEdit.setText("work123");
        page.loginButton.performClick();
        assertEquals(FragmentMainActivity.class.getName(), startedClass(nextStarted(page)));
        assertEquals("13703000061", UserSession.getInstance().getMobile());
        // This path must leave the session's login type at "1".
        assertEquals("1", UserSession.getInstance().getLoginType());
    }
}
