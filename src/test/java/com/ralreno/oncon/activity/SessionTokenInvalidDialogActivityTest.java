/*
 * Tests the expired-session path: a user logs in synchronously through AccountController, the stub
 * server invalidates that user's sessions, and a session-bearing request is sent on a background
 * thread. The app must then start SessionTokenInvalidDialogActivity with the session message. Its
 * confirm button must start the login screen, clear the session id and leave the old session
 * invalid on the server.
 */
package com.ralreno.oncon.activity;

import static com.ralreno.oncon.activity.BaseLoginActivityTest.nextStarted;
import static com.ralreno.oncon.activity.BaseLoginActivityTest.open;
import static com.ralreno.oncon.activity.BaseLoginActivityTest.startedClass;
import static com.ralreno.oncon.activity.BaseLoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.TestServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Servers;
import unnamed.AccountApi;
import unnamed.AccountController;
import unnamed.UserSession;

@RunWith(RobolectricTestRunner.class)
public class SessionTokenInvalidDialogActivityTest {

    @Test
    public void expiredSessionOpensDialogAndConfirmLogsOutToLogin() throws Exception {
        Servers s = TestServers.start();
        s.http.addUser("13703000021", "expire1", "Expiring");
        Application app = RuntimeEnvironment.getApplication();
        UserSession session = UserSession.getInstance();
        // The singleton is reset first so session state left by other tests does not carry over.
        session.reset();
        session.setAccount("13703000021");
        session.setPassword("expire1");
        new AccountController(app).loginSync(session, 30000, "", true, AccountController.LoginMode.Pwd);
        // The login is synchronous, so the id read here is the one from this login.
        String sessionId = session.getSessionId();

        // 在别处被登出: 下一个带会话的请求得到 40064
        s.http.invalidateSessions("13703000021");
        Thread request = new Thread(() -> new AccountApi(app).scanLogin("qr-acct-1"));
        request.start();
        // Waits at most 10 seconds for the request; whether it finished is not asserted.
        request.join(10000);
        Intent[] open = new Intent[1];
        // A lambda cannot assign a local, so the one-slot array keeps each started intent taken
        // while polling.
        waitFor(() -> (open[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(SessionTokenInvalidDialogActivity.class.getName(), startedClass(open[0]));
        SessionTokenInvalidDialogActivity dialog =
                open(SessionTokenInvalidDialogActivity.class, open[0]);
        assertEquals(app.getString(R.string.session_invalid_message),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());

        dialog.confirmButton.performClick();
        // The login screen's class name is read from the login_class string resource.
        assertEquals(app.getString(R.string.login_class), startedClass(nextStarted(dialog)));
        assertNull(UserSession.getInstance().getSessionId());
        // The id kept from before the logout must no longer be valid on the server.
        assertFalse(s.http.isSessionValid(sessionId));
    }
}
