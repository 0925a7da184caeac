/*
 * Tests one-key login and one-key registration, both driven by the line number set on the shadow
 * TelephonyManager. A number the HTTP server already knows goes straight to the main screen and
 * becomes the session's mobile. An unknown number goes through register pages 1 and 3. The server
 * holds the new user as soon as page 3 opens, and pressing next there stores the chosen password
 * and opens the main screen.
 */
package com.ralreno.oncon.controller;

import static com.ralreno.oncon.activity.BaseLoginActivityTest.nextStarted;
import static com.ralreno.oncon.activity.BaseLoginActivityTest.open;
import static com.ralreno.oncon.activity.BaseLoginActivityTest.startedClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.ralreno.oncon.R;
import com.ralreno.oncon.TestServers;
import com.ralreno.oncon.activity.BaseLoginActivityTest;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.LoginActivity;
import com.ralreno.oncon.activity.RegisterActivity1;
import com.ralreno.oncon.activity.RegisterActivity3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Servers;
import unnamed.UserSession;

@RunWith(RobolectricTestRunner.class)
public class LoginCmccControllerTest {
    static final String MAIN = FragmentMainActivity.class.getName();

    /** The carrier stand-in's token carries this device's number; the server answers from its users. */
    @Test
    public void oneKeyLoginOfAKnownNumberAndRegisterOfANewOne() throws Exception {
        Servers s = TestServers.start();
        s.http.addUser("13716000021", "known21", "Known");
        TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // The one-key flow takes its number from the line number, so it must be set before the
        // login screen opens.
        shadowOf(phone).setLine1Number("13716000021");
        LoginActivity login = BaseLoginActivityTest.openLogin();
        login.findViewById(R.id.onekey_login).performClick();
        // Reaching the main screen is the sign that login succeeded.
        assertEquals(MAIN, startedClass(nextStarted(login)));
        assertEquals("13716000021", UserSession.getInstance().getMobile());

        // 新号码: 服务器给出注册码, register_mobile 建号并登录, 再设密码
        shadowOf(phone).setLine1Number("13716000022");
        LoginActivity again = BaseLoginActivityTest.openLogin();
        again.registerButton.performClick();
        // Each page is built from the intent the previous page started, so the pages must be
        // opened in this order.
        RegisterActivity1 register = open(RegisterActivity1.class, nextStarted(again));
        register.findViewById(R.id.onekey_reg).performClick();
        RegisterActivity3 page3 = open(RegisterActivity3.class, nextStarted(register));
        // The account exists before any password is entered, so creating it does not depend on the
        // password step.
        assertNotNull(s.http.user("13716000022"));
        page3.newPwdView.setPassword("onekey22");
        page3.confirmPwdView.setPassword("onekey22");
        page3.findViewById(R.id.next).performClick();
        assertEquals(MAIN, startedClass(nextStarted(page3)));
        // The server stores the password typed into both fields.
        assertEquals("onekey22", s.http.user("13716000022").password);
    }
}
