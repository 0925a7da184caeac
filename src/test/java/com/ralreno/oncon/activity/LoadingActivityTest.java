/*
 * Checks the launch screen. Under tests the signature check refuses the build and shows a dialog,
 * so most tests dismiss it, wire the views and login controller by hand, and call setValues
 * themselves. The tests cover closing on the refusal, routing to login without a session,
 * automatic login from a saved session with a fallback to login when the password no longer
 * matches, and a tap on the splash image that opens its web page and then the main screen.
 */
package com.ralreno.oncon.activity;

import static com.ralreno.oncon.activity.BaseLoginActivityTest.nextStarted;
import static com.ralreno.oncon.activity.BaseLoginActivityTest.open;
import static com.ralreno.oncon.activity.BaseLoginActivityTest.startedClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.ralreno.oncon.R;
import com.ralreno.oncon.TestServers;
import com.ralreno.oncon.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.Servers;
import unnamed.AccountController;
import unnamed.AppConfig;
import unnamed.UserSession;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Test
    public void unsignedBuildIsRefusedAndCloseExits() throws Exception {
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.goto_download_official_release),
                shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls up to 200 times, 50 ms apart, for the positive button to finish the activity.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(activity.isFinishing());
    }

    /** The launcher behind its refused signature check, set up as onCreate would go on. */
    private static LoadingActivity behindTheCheck() {
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        ShadowDialog.getLatestDialog().dismiss();
        // These views and the login controller are assigned here because onCreate stopped at the
        // refusal without reaching them.
        activity.loadingImage = activity.findViewById(R.id.loading_image);
        activity.restTimeText = activity.findViewById(R.id.restTime);
        activity.loginController = new AccountController(activity);
        activity.loginController.setLoginListener(activity);
        return activity;
    }

    @Test
    public void behindTheCheckWithoutSessionRoutesToLogin() {
        UserSession.getInstance().reset();
        LoadingActivity activity = behindTheCheck();

        activity.setValues();
        // Idling 100 ms past the splash duration runs the delayed routing. With no session, that
        // starts the login_class activity and finishes the launcher.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.splashDuration + 100));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.login_class), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedSessionLogsInAutomaticallyOrFallsBackToLogin() throws Exception {
        Servers s = TestServers.start();
        s.http.addUser("13703000011", "auto123", "Auto");
        UserSession session = UserSession.getInstance();
        session.reset();
        session.setAccount("13703000011");
        session.setPassword("auto123");
        // The saved account and password are what the launcher uses to log in by itself.
        session.saveSession();
        LoadingActivity activity = behindTheCheck();
        activity.setValues();
        // Tapping the countdown text routes at once instead of waiting out the splash.
        activity.findViewById(R.id.restTime).performClick();
        assertEquals(FragmentMainActivity.class.getName(), startedClass(nextStarted(activity)));
        assertTrue(s.http.isSessionValid(UserSession.getInstance().getSessionId()));

        // A saved password that no longer matches the server's makes the automatic login fail. The
        // launcher then starts login and shows the server's "Wrong password" message as a toast.
        session.setPassword("changed-elsewhere");
        session.saveSession();
        LoadingActivity again = behindTheCheck();
        again.setValues();
        again.findViewById(R.id.restTime).performClick();
        assertEquals(again.getString(R.string.login_class), startedClass(nextStarted(again)));
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void splashClickOpensTheSplashPageThenMain() throws Exception {
        MyApplication.getInstance().settings.setJumpUrl("http://127.0.0.1:1/web/splash");
        LoadingActivity activity = behindTheCheck();
        activity.setValues();
        // The image tap passes the jump URL from settings as the url extra and finishes the
        // launcher.
        activity.findViewById(R.id.loading_image).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://127.0.0.1:1/web/splash", web.getStringExtra("url"));
        assertTrue(activity.isFinishing());
        WebViewActivity page = open(WebViewActivity.class, web);
        // Closing the web page goes on to the main screen, since the launcher has already
        // finished.
        page.closePage();
        assertEquals(FragmentMainActivity.class.getName(), startedClass(shadowOf(page).getNextStartedActivity()));
    }
}
