package com.ralreno.oncon.api.core.im.core;

import static com.ralreno.oncon.api.core.im.ImTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralreno.oncon.api.core.im.ImTestSupport;
import com.ralreno.oncon.api.core.im.receiver.ThirdPushClickReceiver;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import stubs.server.Servers;
import unnamed.ImManager;

/** Push (C8): token report after IM login and again when notifications get blocked; a tapped push opens its chat. */
@RunWith(RobolectricTestRunner.class)
public class ThirdIMCoreTest {

    static final String ME = "13705000041";

    Servers s;

    @Before
    public void setUp() throws Exception {
        s = ImTestSupport.start(ME);
    }

    @After
    public void tearDown() {
        ImTestSupport.end();
    }

    private int reports() {
        return Collections.frequency(s.http.requestTypes(), "report_terminal_info");
    }

    @Test
    public void tokenReportedAtLoginAndOnBlockChange() throws Exception {
        final int before = reports();
        Thread.sleep(1100); // an earlier test's report less than a second ago would skip this one
        appLogin(ME);
        // no vendor push on this device: the report says so with an empty vendor and token
        waitFor(() -> s.http.user(ME).pushTokens.containsKey(""));
        assertEquals("", s.http.user(ME).pushTokens.get(""));
        waitFor(() -> reports() > before);
        final int reported = reports();

        Thread.sleep(1100); // a repeat within a second is skipped
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.app.action.APP_BLOCK_STATE_CHANGED")
                .putExtra("android.app.extra.BLOCKED_STATE", true));
        waitFor(() -> reports() > reported);
    }

    @Test
    public void logoutDuringATokenReportStillUnregistersTheToken() throws Exception {
        appLogin(ME);
        waitFor(() -> s.http.user(ME).pushTokens.containsKey("") && !ThirdIMCore.isReporting.get());
        IMConfig.USE_GOOGLE_FIREBASE = true;
        IMConfig.USE_GOOGLE_FIREBASE_ID = "fcm";
        IMConfig.USE_GOOGLE_FIREBASE_TOKEN = "fcm-token";
        try {
            final int before = reports();
            Thread logout = new Thread(ImManager::clearSession); // the app logs out on a worker thread
            synchronized (s.http.store()) { // the server is slow to answer the new token's report
                ThirdIMCore.registerToken(RuntimeEnvironment.getApplication(), "fcm", "fcm-token");
                waitFor(() -> reports() > before);
                logout.start();
                Thread.sleep(300);
            }
            logout.join(10000);
            waitFor(() -> reports() >= before + 2); // the register, then the unregister
            assertFalse(s.http.user(ME).pushTokens.containsKey("fcm"));
            assertEquals("", ThirdIMCore.userName);
        } finally {
            IMConfig.USE_GOOGLE_FIREBASE = false;
            IMConfig.USE_GOOGLE_FIREBASE_ID = "";
            IMConfig.USE_GOOGLE_FIREBASE_TOKEN = "";
        }
    }

    /** A vendor's push notification tapped: the app's receiver hands its message on, the chat opens. */
    private static Intent tapped(String payload) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ThirdPushClickReceiver.ACTION)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("payload", payload));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void tappedPushOpensTheChatOfItsSenderOrGroup() throws Exception {
        appLogin(ME);
        Intent chat = tapped("{\"id\":\"p1\",\"from\":\"13705000042@im\",\"to\":\"" + ME + "@im\",\"body\":\"hi\"}");
        assertEquals(IMMessageListActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("13705000042", chat.getStringExtra("data"));
        Intent group = tapped("{\"id\":\"p2\",\"from\":\"13705000042@im\",\"to\":\"g42@conference.im\",\"chattype\":\"1\",\"body\":\"hi all\"}");
        assertEquals(IMGroupMessageListActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("g42", group.getStringExtra("data"));
    }

    @Test
    public void tappedPushOpensTheChatWhenTheImHasNotStarted() throws Exception {
        // the process a push starts: no ImManager made yet, so no listener of taps
        java.lang.reflect.Field instance = ImManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ThirdIMCore.mThirdPushListeners.clear();
        Intent chat = tapped("{\"id\":\"p3\",\"from\":\"13705000043@im\",\"to\":\"" + ME + "@im\",\"body\":\"hi\"}");
        assertNotNull(chat);
        assertEquals(IMMessageListActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("13705000043", chat.getStringExtra("data"));
    }
}
