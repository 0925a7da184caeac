/*
 * Drives the login screen through Robolectric against the test servers and checks where each path
 * ends: password login, empty fields and a wrong password, the lock after five wrong passwords,
 * third-party login that binds a mobile, an account with no mobile, a demo account, and the
 * privacy prompt. Its static helpers wait on the main looper, catch the next started activity,
 * open activities, and read toasts and alerts; the other activity tests reuse them. Every test but
 * the privacy one starts from openLogin, which resets the shared UserSession. Each test adds its
 * users under its own mobile number.
 */
package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.TestServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubs.server.Servers;
import unnamed.AppStatusRequest;
import unnamed.DialogHelper;
import unnamed.UserSession;

@RunWith(RobolectricTestRunner.class)
public class BaseLoginActivityTest {
    /**
     * The class name each successful path below must start, compared with the component of the
     * started intent.
     */
    static final String MAIN = FragmentMainActivity.class.getName();

    /** Idles the main looper until the condition holds (up to 10 s). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked after each idle, so one that already holds returns on the first
        // pass without sleeping. After 200 rounds of 50 ms it returns false, and callers may
        // assert that result or ignore it.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The next activity the given one starts, waiting for it. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // A lambda cannot assign a local, so each poll's result goes into a one-slot array.
        // getNextStartedActivity removes the intent from Robolectric's queue, so the first
        // non-null read must be kept. On timeout the slot stays null.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views exist before the test touches them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static String startedClass(Intent intent) {
        // A null intent gives null, so a missing start fails as an unequal class name rather than
        // a NullPointerException.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    public static String toastAfter(Runnable action) throws InterruptedException {
        // Clearing toasts first ensures the returned text came from this action and not from an
        // earlier step. If no toast appears, the wait times out and null is returned.
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The login screen with the agreement ticked, and no session. */
    public static LoginActivity openLogin() {
        // Resetting the shared session keeps an account from carrying over. Ticking the agreement
        // keeps the login from stopping at the privacy prompt that
        // privacyPromptGatesTheFirstLoginOnly covers.
        UserSession.getInstance().reset();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.agreementCheck.performClick();
        return activity;
    }

    public static void typeAndLogin(LoginActivity activity, String user, String password) {
        activity.usernameSpinner.setText(user);
        activity.passwordEdit.setText(password);
        // The click only starts the login, so callers then wait for its outcome with nextStarted
        // or alertOn.
        activity.loginButton.performClick();
    }

    static AlertDialog alertOn(BaseActivity activity) throws InterruptedException {
        // The activity's own progress dialog is left out, so the wait ends only when a different
        // alert, such as an error message, is the latest dialog.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog() != activity.progressDialog));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void passwordLoginReachesMainScreen() throws Exception {
        Servers s = TestServers.start();
        s.http.addUser("13703000001", "secret1", "Acct One");
        LoginActivity activity = openLogin();
        typeAndLogin(activity, "13703000001", "secret1");

        assertEquals(MAIN, startedClass(nextStarted(activity)));
        assertTrue(activity.isFinishing());
        assertEquals("13703000001", UserSession.getInstance().getAccount());
        // The session id the app stores must be one the server issued and still holds valid.
        assertTrue(s.http.isSessionValid(UserSession.getInstance().getSessionId()));
    }

    @Test
    public void emptyFieldsAndWrongPasswordShowTheirMessages() throws Exception {
        Servers s = TestServers.start();
        s.http.addUser("13703000002", "secret2", "Acct Two");
        LoginActivity activity = openLogin();
        String enter = activity.getString(R.string.please_enter);
        // please_enter ends in a space, so each toast is that prefix joined directly to the field
        // name. The first click has both fields empty and names the username; the second has only
        // the password empty.
        assertTrue(enter.endsWith(" "));
        assertEquals(enter + activity.getString(R.string.username_or_mobile),
                toastAfter(activity.loginButton::performClick));
        activity.usernameSpinner.setText("13703000002");
        assertEquals(enter + activity.getString(R.string.password), toastAfter(activity.loginButton::performClick));

        typeAndLogin(activity, "13703000002", "wrong");
        AlertDialog dialog = alertOn(activity);
        assertEquals("Wrong password", shadowOf(dialog).getMessage().toString());
        // A wrong password must start nothing while the alert is up. Its positive button then
        // opens password recovery and passes the typed mobile as the "mobile" extra.
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent find = nextStarted(activity);
        assertEquals(FindPasswordActivity.class.getName(), startedClass(find));
        assertEquals("13703000002", find.getStringExtra("mobile"));
    }

    @Test
    public void lockedAfterFiveWrongPasswordsLogsInByCode() throws Exception {
        Servers s = TestServers.start();
        s.http.addUser("13703000004", "secret4", "Acct Four");
        LoginActivity activity = openLogin();
        for (int i = 0; i < 5; i++) {
            // Clearing dialogs before each attempt makes alertOn wait for this attempt's alert
            // instead of returning the previous one at once.
            ShadowDialog.reset();
            typeAndLogin(activity, "13703000004", "wrong");
            alertOn(activity);
        }
        // 第 5 次锁定 (10): 确认后发验证码, 以验证码登录
        AlertDialog locked = alertOn(activity);
        assertEquals("Too many wrong passwords: reset your password", shadowOf(locked).getMessage().toString());
        locked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The lock's confirm button starts the code page, which is built here from that intent.
        // The code the server last recorded for this mobile is typed in.
        RegisterActivity2 page2 = open(RegisterActivity2.class, nextStarted(activity));
        page2.checkCodeEdit.setText(s.http.lastCode("13703000004"));
        page2.findViewById(R.id.confirm).performClick();
        assertEquals(MAIN, startedClass(nextStarted(page2)));

    }

    @Test
    public void thirdPartyLoginBindsAMobileThenLogsIn() throws Exception {
        Servers s = TestServers.start();
        LoginActivity activity = openLogin();
        activity.findViewById(R.id.qqIV).performClick();
        // 未绑定: 绑定手机号 (验证码), 设密码后进入主界面
        Intent reg1 = nextStarted(activity);
        assertTrue(reg1.getBooleanExtra("third_party", false));
        // Robolectric records started activities without launching them, so each registration page
        // is built from the intent its predecessor started and keeps that intent's extras.
        RegisterActivity1 page1 = open(RegisterActivity1.class, reg1);
        page1.mobileEdit.setText("13703000003");
        page1.findViewById(R.id.next).performClick();
        RegisterActivity2 page2 = open(RegisterActivity2.class, nextStarted(page1));
        page2.checkCodeEdit.setText(s.http.lastCode("13703000003"));
        page2.findViewById(R.id.confirm).performClick();
        RegisterActivity3 page3 = open(RegisterActivity3.class, nextStarted(page2));
        page3.newPwdView.setPassword("bound123");
        page3.confirmPwdView.setPassword("bound123");
        page3.findViewById(R.id.next).performClick();
        // The latest toast is the assertion message, so a failed step shows what the app reported.
        assertEquals(ShadowToast.getTextOfLatestToast(), MAIN, startedClass(nextStarted(page3)));
        // The password chosen on the third page ends up on the server for the newly bound mobile.
        assertEquals("bound123", s.http.user("13703000003").password);

        // 已绑定: 直接登录
        LoginActivity again = openLogin();
        again.findViewById(R.id.qqIV).performClick();
        assertEquals(MAIN, startedClass(nextStarted(again)));
        assertEquals("13703000003", UserSession.getInstance().getAccount());
        // the query's and the bind's threads end once their answers are handled
        assertTrue(waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().startsWith(AppStatusRequest.class.getName())))));
    }

    @Test
    public void accountWithoutMobileBindsOneAtLoginThenReachesMain() throws Exception {
        Servers s = TestServers.start();
        // The user has an empty mobile. The account name is set on the record addUser returns, and
        // the later lookups by acct1611 find that same user.
        s.http.addUser("", "nomob11", "No Mobile").account = "acct1611";
        LoginActivity activity = openLogin();
        typeAndLogin(activity, "acct1611", "nomob11");
        // 登录答 11: 补填手机号, 验证码正确后绑定到本账号, 以手机号登录
        FillMobileActivity fill = open(FillMobileActivity.class, nextStarted(activity));
        fill.mobileEdit.setText("13716000011");
        fill.findViewById(R.id.next).performClick();
        RegisterActivity2 page2 = open(RegisterActivity2.class, nextStarted(fill));
        page2.checkCodeEdit.setText(s.http.lastCode("13716000011"));
        page2.findViewById(R.id.confirm).performClick();
        RegisterActivity3 page3 = open(RegisterActivity3.class, nextStarted(page2));
        // Once the code is confirmed, the server has already bound the mobile to this account and
        // the app holds a session, before the password page is finished.
        assertEquals("13716000011", s.http.user("acct1611").mobile);
        assertTrue(UserSession.getInstance().getSessionId().length() > 0);
        page3.newPwdView.setPassword("nomob12");
        page3.confirmPwdView.setPassword("nomob12");
        page3.findViewById(R.id.next).performClick();
        assertEquals(MAIN, startedClass(nextStarted(page3)));
        assertEquals("nomob12", s.http.user("acct1611").password);
    }

    @Test
    public void demoAccountFromTheListLogsIn() throws Exception {
        TestServers.start();
        LoginActivity activity = openLogin();
        activity.experienceButton.performClick();
        ListView list = activity.experienceDialog.listView;
        // The demo list in the dialog fills after the click, so the test waits for at least one
        // row before reading the accounts.
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 0));
        assertEquals("13900000000", activity.experienceDialog.getAccounts().get(0).accountName);
        // Clicking position 0 with a null view picks the first demo account, 13900000000, and logs
        // in with it.
        list.performItemClick(null, 0, 0);
        assertEquals(MAIN, startedClass(nextStarted(activity)));
        assertEquals("13900000000", UserSession.getInstance().getAccount());
    }

    @Test
    public void privacyPromptGatesTheFirstLoginOnly() throws Exception {
        Servers s = TestServers.start();
        s.http.addUser("13703000006", "secret6", "Acct Six");
        UserSession.getInstance().reset();
        // Built without openLogin, so the agreement stays unticked and the prompt holds the login.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeAndLogin(activity, "13703000006", "secret6");
        DialogHelper prompt = activity.controller.getDialogHelper();
        // While the prompt shows, nothing is started. Confirming it ticks the agreement and lets
        // the held login go on to the main screen.
        assertTrue(prompt.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        prompt.confirmView.performClick();
        assertTrue(activity.agreementCheck.isChecked());
        assertEquals(MAIN, startedClass(nextStarted(activity)));

        // 同一账号再登录: 已同意, 不再提示
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.usernameSpinner.setText("13703000006");
        // Typing a mobile that has agreed before hides the agreement box before any login, so no
        // prompt follows.
        assertEquals(View.INVISIBLE, again.agreementCheck.getVisibility());
        typeAndLogin(again, "13703000006", "secret6");
        assertEquals(MAIN, startedClass(nextStarted(again)));
    }
}
