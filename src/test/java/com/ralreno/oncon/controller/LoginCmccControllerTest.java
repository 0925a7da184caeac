package com.ralreno.oncon.controller;

import static com.ralreno.oncon.activity.BaseLoginActivityTest.nextStarted;
import static com.ralreno.oncon.activity.BaseLoginActivityTest.open;
import static com.ralreno.oncon.activity.BaseLoginActivityTest.toastAfter;
import static org.junit.Assert.assertEquals;

import com.ralreno.oncon.R;
import com.ralreno.oncon.TestServers;
import com.ralreno.oncon.activity.BaseLoginActivityTest;
import com.ralreno.oncon.activity.LoginActivity;
import com.ralreno.oncon.activity.RegisterActivity1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginCmccControllerTest {

    /** The carrier stand-in hands over a token; the server can't verify it and says so. */
    @Test
    public void oneKeyLoginAndRegisterShowTheServersAnswerToTheCarrierToken() throws Exception {
        TestServers.start();
        String answer = "carrier one-key login cannot be verified here";
        LoginActivity login = BaseLoginActivityTest.openLogin();
        String toast = toastAfter(() -> login.findViewById(R.id.onekey_login).performClick());
        assertEquals(login.getString(R.string.login_token_valid_fail_retry) + "\n" + answer, toast);

        login.registerButton.performClick();
        RegisterActivity1 register = open(RegisterActivity1.class, nextStarted(login));
        assertEquals(answer, toastAfter(() -> register.findViewById(R.id.onekey_reg).performClick()));
    }
}
