/*
 * Walks the whole password reset flow through the screens: login, find password, code check, new
 * password, and login again with that password. Each screen is opened from the Intent the previous
 * one started, so a wrong next screen fails the flow. The new password page is checked for an
 * empty entry, a mismatched confirmation, and then success, after which the new password must let
 * the user into the main screen.
 */
package com.ralreno.oncon.app.account;

import static com.ralreno.oncon.activity.BaseLoginActivityTest.nextStarted;
import static com.ralreno.oncon.activity.BaseLoginActivityTest.open;
import static com.ralreno.oncon.activity.BaseLoginActivityTest.startedClass;
import static com.ralreno.oncon.activity.BaseLoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.TestServers;
import com.ralreno.oncon.activity.BaseLoginActivityTest;
import com.ralreno.oncon.activity.FindPasswordActivity;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.LoginActivity;
import com.ralreno.oncon.activity.RegisterActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Servers;

@RunWith(RobolectricTestRunner.class)
public class FindPwdNewPwdActivityTest {

    /**
     * Fills both password fields and presses the title bar's right text, which acts as the submit
     * button.
     */
    private static void submit(FindPwdNewPwdActivity page, String pwd, String confirm) throws Exception {
        page.newPwdView.setPassword(pwd);
        page.confirmPwdView.setPassword(confirm);
        Thread.sleep(1100); // 防连点间隔
        page.findViewById(R.id.common_title_TV_right).performClick();
    }

    @Test
    public void newPasswordAfterCodeThenLoginWithIt() throws Exception {
        Servers s = TestServers.start();
        // The account starts with an old password so the final login proves the new one was saved.
        s.http.addUser("13703000051", "oldpass1", "Forgetful");
        LoginActivity login = BaseLoginActivityTest.openLogin();
        login.findPwdButton.performClick();
        FindPasswordActivity page1 = open(FindPasswordActivity.class, nextStarted(login));
        // In this mode the find password page hides the one key registration entry.
        assertEquals(View.GONE, page1.findViewById(R.id.onekey_reg).getVisibility());
        page1.mobileEdit.setText("13703000051");
        page1.findViewById(R.id.next).performClick();
        RegisterActivity2 page2 = open(RegisterActivity2.class, nextStarted(page1));
        // lastCode returns the code the stub server issued for this number, standing in for the
        // SMS a user would read.
        page2.checkCodeEdit.setText(s.http.lastCode("13703000051"));
        page2.findViewById(R.id.confirm).performClick();
        Intent next = nextStarted(page2);
        FindPwdNewPwdActivity page3 = open(FindPwdNewPwdActivity.class, next);

        // Both fields empty: the memo line shows the "please enter" text followed by the new
        // password label.
        submit(page3, "", "");
        assertEquals(page3.getString(R.string.please_enter) + page3.getString(R.string.newpwd),
                page3.memoView.getText().toString());
        submit(page3, "newpass1", "newpass2");
        assertEquals(page3.getString(R.string.newpwd_confirmpwd_noequal), page3.memoView.getText().toString());
        submit(page3, "newpass1", "newpass1");
        // The progress dialog is also an AlertDialog, so the wait skips it and ends only on the
        // result dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog() != page3.progressDialog);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(page3.getString(R.string.account_updpwd_success), shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent back = nextStarted(page3);
        // The page starts the login screen by a class name held in a string resource, so the
        // comparison is against that resource.
        assertEquals(page3.getString(R.string.login_class), startedClass(back));

        LoginActivity again = open(LoginActivity.class, back);
        // The agreement box must be ticked or the login button does not proceed.
        again.agreementCheck.performClick();
        again.usernameSpinner.setText("13703000051");
        again.passwordEdit.setText("newpass1");
        again.loginButton.performClick();
        assertEquals(FragmentMainActivity.class.getName(), startedClass(nextStarted(again)));
    }
}
