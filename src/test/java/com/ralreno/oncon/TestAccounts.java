/*
 * Gives tests a signed-in account and a way to wait on the main looper. login starts or reuses the
 * test servers, adds the user only when its mobile is unknown, runs the app's synchronous password
 * login, and returns the server's record for that mobile. waitFor alternates looper idles with
 * short sleeps.
 */
package com.ralreno.oncon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.server.Servers;
import stubs.server.Store;
import unnamed.AccountController;
import unnamed.UserSession;

/** Test accounts: made on the replacement if new (password pw9), signed in through the app's login. */
public final class TestAccounts {
    public static Store.User login(String mobile) throws Exception {
        Servers s = TestServers.start();
        if (s.http.user(mobile) == null) {
            // The display name uses the mobile's last two digits, so 13709000002 becomes "User
            // 02", which ContactDetailActivityTest checks on the card.
            s.http.addUser(mobile, "pw9", "User " + mobile.substring(mobile.length() - 2));
        }
        UserSession us = UserSession.create();
        us.setAccount(mobile);
        us.setPassword("pw9");
        assertEquals("0", new AccountController(RuntimeEnvironment.getApplication())
                .loginSync(us, 10000, null, false, AccountController.LoginMode.Pwd)[0]);
        return s.http.user(mobile);
    }

    /** Idles the main looper until done, at most 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // This last idle runs tasks queued after the final check. The outcome is not reported, so
        // callers assert the condition themselves.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
