/*
 * Logs in an ENT001 member over HTTP, installs a stub-server app for them and opens the main
 * screen on the app tab. The test waits until the tab's list shows the app, clicks it to get a web
 * app launch, then adds a second app on the server and fires the swipe-refresh listener after a
 * language change to see the new app appear. The activity is taken down in finally, so its
 * lifecycle ends even when an assert fails.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.appcenter.WebAppActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class AppCenterFragmentTest {

    /** Installs a new app of ENT001 for the account on the server. */
    private static Store.App install(AppsAccount account, String name) {
        // Category C01 and price "0"; the next line records the app with "1" in the account's
        // personal app map, which is what puts it on the tab.
        Store.App app = account.store().addApp("ENT001", name, "C01", "0");
        account.store().personAppsOf(account.user).put(app.id, "1");
        return app;
    }

    @Test
    public void appsTabListsMyAppsFromTheServerAndOpensOne() throws Exception {
        AppsAccount account = new AppsAccount("13708000301", "Apps Tester");
        Store.App app = install(account, "Leave Requests");
        ActivityController<FragmentMainActivity> screen = Robolectric.buildActivity(FragmentMainActivity.class,
                new Intent().putExtra("selectedBar", "app")).setup();
        try {
            // fragments[1] is the app tab the selectedBar "app" extra opens.
            AppCenterFragment2 tab = (AppCenterFragment2) screen.get().fragments[1];
            // Loading runs in the background, so waitFor idles the main looper until the tile
            // appears or 10 s pass.
            assertTrue(AppsAccount.waitFor(() -> AppsAccount.tile(tab.appRecyclerView, "Leave Requests") != null));
            ArrayList<View> shown = new ArrayList<>();
            tab.appRecyclerView.findViewsWithText(shown, "Leave Requests", View.FIND_VIEWS_WITH_TEXT);
            // Once only, though the tab also has category headings.
            assertEquals(1, shown.size()); // once, under its category
            // tile gives the nearest clickable ancestor of the text, so the click reaches the
            // item's handler.
            AppsAccount.tile(tab.appRecyclerView, "Leave Requests").performClick();
            Intent open = shadowOf(screen.get()).getNextStartedActivity();
            assertEquals(WebAppActivity.class.getName(), open.getComponent().getClassName());
            // startsWith allows for anything the screen appends to the load URL.
            assertTrue(open.getStringExtra("url").startsWith(app.loadUrl));

            // a pull refreshes the list from the server at once, also after a language change
            AppSessionManager.onLanguageChanged();
            install(account, "Canteen Menu");
            // The refresh listener is a private field, so reflection reads it and onRefresh is
            // called directly, as a pull gesture would.
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(tab.swipeRefreshLayout)).onRefresh();
            // The new app shows without another login or restart.
            assertTrue(AppsAccount.waitFor(() -> AppsAccount.tile(tab.appRecyclerView, "Canteen Menu") != null));
        } finally {
            screen.pause().stop().destroy();
        }
    }
}
