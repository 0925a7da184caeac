/*
 * Checks the bind-account prompt of MyPacketActivity against the test servers. It logs in, waits
 * for the main load to finish, then taps bind twice. The first tap has no pay-platform user id in
 * the app settings, so the server refuses and the prompt stays. The second tap comes after the
 * test sets an id, so the server stores it and the screen shows it in place of the prompt. Each
 * tap's progress is measured by counting the bind requests the HTTP server has recorded.
 */
package com.ralreno.oncon.app.luckypacket;

import static com.ralreno.oncon.app.luckypacket.PacketTestSupport.login;
import static com.ralreno.oncon.app.luckypacket.PacketTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.TestServers;
import com.ralreno.oncon.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Servers;
import unnamed.UserSession;

@RunWith(RobolectricTestRunner.class)
public class MyPacketActivityTest {
    private static final String ME = "13707050001";

    /**
     * Counts every luckypacket_bind_account request the HTTP server has logged so far. The test
     * compares this with a count taken before the first click, so requests made earlier, such as
     * during login, do not affect the check.
     */
    private static long binds(Servers s) {
        return s.http.requestTypes().stream().filter("luckypacket_bind_account"::equals).count();
    }

    @Test
    public void bindPromptAuthorizesAndBindsOnTheServer() throws Exception {
        Servers s = TestServers.start();
        // Clears the session singleton before logging in, so no session state carries over from an
        // earlier test in the same process.
        UserSession.getInstance().reset();
        login(s, ME);
        MyPacketActivity mine = Robolectric.buildActivity(MyPacketActivity.class).setup().get();
        waitFor(() -> !mine.controller.loadingMain.get());
        assertEquals(View.VISIBLE, mine.bindLayout.getVisibility());

        // no account from the Alipay auth (billing): the server refuses the bind, the prompt stays
        long before = binds(s);
        mine.bindView.performClick();
        // Waits for two things: the new request to be recorded and the controller's binding flag
        // to drop. The toast and the layout change only follow once the response has been handled.
        waitFor(() -> binds(s) == before + 1 && !mine.controller.bindingRecord.get());
        assertEquals(mine.getString(R.string.luckypacket_bind_fail), ShadowToast.getTextOfLatestToast());
        // An empty bindAccount on the server shows that the refused bind stored nothing.
        assertEquals("", s.http.user(ME).bindAccount);
        assertEquals(View.VISIBLE, mine.bindLayout.getVisibility());

        // the test plays the Alipay auth's answer: the server binds that account, the screen shows it
        MyApplication.getInstance().settings.setAlipayUserId("me@alipay.test");
        mine.bindView.performClick();
        waitFor(() -> binds(s) == before + 2 && !mine.controller.bindingRecord.get());
        assertEquals(mine.getString(R.string.luckypacket_bind_success), ShadowToast.getTextOfLatestToast());
        assertEquals("me@alipay.test", s.http.user(ME).bindAccount);
        assertEquals(View.GONE, mine.bindLayout.getVisibility());
        // The account shown on screen is the one taken from settings, the same value the server
        // now holds.
        assertEquals(MyApplication.getInstance().settings.getAlipayUserId(), mine.accountView.getText().toString());
    }
}
