/*
 * Sets up a logged-in ENT001 member for the app center tests, adding the user to the stub HTTP
 * server on first use and logging in by password. Two static helpers go with it: waitFor polls a
 * condition while running main-looper tasks, and tile lays out a RecyclerView and finds the
 * clickable view that holds a text.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.TestServers;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubs.server.Servers;
import stubs.server.Store;

/** A member of ENT001 logged in by password over HTTP. */
final class AppsAccount {
    final Servers servers;
    final Store.User user;

    AppsAccount(String mobile, String nickname) throws Exception {
        servers = TestServers.start();
        Store.User u = servers.http.user(mobile);
        // A user left by an earlier test on the same mobile is reused as it is.
        if (u == null) {
            // The password and employee id reuse the mobile's digits from index 7 on, and the
            // session below builds the same password, so the login matches the stored user.
            u = servers.http.addUser(mobile, "pw" + mobile.substring(7), nickname);
            u.enterCode = "ENT001";
            u.empId = "E" + mobile.substring(7);
        }
        user = u;
        UserSession session = UserSession.create();
        session.setMobile(mobile);
        session.setPassword("pw" + mobile.substring(7));
        String[] result = new AccountController(MyApplication.getInstance())
                .loginSync(session, 30000, null, false, AccountController.LoginMode.Pwd);
        // The login's first result element must be "0", or the account is unusable for the test.
        assertEquals("0", result[0]);
    }

    Store store() {
        return servers.http.store();
    }

    /** Idles the main looper until done (at most 10 s). */
    static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 rounds with 50 ms sleeps make the 10 s limit; the condition is checked right after
        // each idle, so a task that satisfies it is seen without an extra sleep.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The clickable view holding the text name in a laid-out list, or null. */
    static View tile(RecyclerView list, String name) {
        // Measuring and laying out at 480 by 4000 px binds rows to views; a RecyclerView never
        // laid out has no children to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        ArrayList<View> found = new ArrayList<>();
        list.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            // Walks up from the text view towards the list and returns the first ancestor with a
            // click listener; text with none is skipped.
            for (View t = v; t != list; t = (View) t.getParent()) {
                if (t.hasOnClickListeners()) {
                    return t;
                }
            }
        }
        return null;
    }
}
