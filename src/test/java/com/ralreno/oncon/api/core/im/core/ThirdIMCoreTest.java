package com.ralreno.oncon.api.core.im.core;

import static com.ralreno.oncon.api.core.im.ImTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.ralreno.oncon.api.core.im.ImTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import stubs.server.Servers;

/** Push token report (C8): after IM login, and again when notifications get blocked. */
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
}
