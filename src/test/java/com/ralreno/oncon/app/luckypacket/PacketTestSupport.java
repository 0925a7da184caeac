package com.ralreno.oncon.app.luckypacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralreno.oncon.api.core.im.listener.IMLoginListener;
import com.ralreno.oncon.api.core.im.listener.IMLoginoutListener;
import com.ralreno.oncon.application.MyApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.server.Servers;
import unnamed.AccountController;
import unnamed.ImData;
import unnamed.ImManager;
import unnamed.UserSession;

/** Shared by the lucky-packet tests: login on the replacements, requests to it, bounded waits. */
public final class PacketTestSupport {
    /** Adds the user and logs the app in as it, with a fresh ImData for the account. */
    public static void login(Servers s, String mobile) {
        s.http.addUser(mobile, "123456", "User " + mobile.substring(7));
        UserSession session = UserSession.create();
        session.setMobile(mobile);
        session.setPassword("123456");
        assertEquals("0", new AccountController(MyApplication.getInstance())
                .loginSync(session, 10000, null, false, AccountController.LoginMode.Pwd)[0]);
        if (ImData.hasInstance()) {
            ImData.getInstance().release();
        }
        ImData.getInstance();
    }

    public static void imLogin() throws InterruptedException {
        AtomicReference<String> im = new AtomicReference<>();
        ImManager.getInstance().login(new IMLoginListener() {
            public void onSuccess() {
                im.set("ok");
            }

            public void onError(IMLoginoutListener.ERRORCODE c, String m) {
                im.set("error " + c + " " + m);
            }
        });
        waitFor(() -> im.get() != null);
        assertEquals("ok", im.get());
    }

    /** Up to 10 s, running the main looper. */
    public static void waitFor(BooleanSupplier c) throws InterruptedException {
        for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.getAsBoolean());
    }

    /** A request to the replacement as another client would make it; it must succeed. */
    public static Map<?, ?> post(Servers s, String type, Object... kv) throws Exception {
        Map<String, Object> body = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            body.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        Map<?, ?> answer = (Map<?, ?>) s.http.dispatch(type, body);
        assertEquals(answer.toString(), "0", answer.get("status"));
        return answer;
    }

    /** The sender's packet, paid by the test (no payment service here): order, then confirm. */
    public static String paid(Servers s, Object... order) throws Exception {
        Map<?, ?> made = post(s, "luckypacket_disburse", order);
        post(s, "luckypacket_confirm_pay", "mobile", order[1], "couponid", made.get("couponid"),
                "pay_infos", "paid by the test: " + made.get("order_no"));
        return String.valueOf(made.get("couponid"));
    }
}
