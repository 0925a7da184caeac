/*
 * Robolectric tests of the "me" tab of the main screen. Each test opens FragmentMainActivity on
 * that tab, takes the MoreFragment from the activity's fragments array, and checks the nickname,
 * the app tiles loaded from the server store, the skin colour of the title and the refresh
 * spinner. AppsAccount prepares the logged-in account and its server data before the screen opens.
 * Global ConfigConstants flags switched for a test are restored in finally, and every test tears
 * the screen down with pause, stop and destroy.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralreno.oncon.R;

import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.SettingActivity;
import com.ralreno.oncon.activity.SettingSkinActivity;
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
public class MoreFragmentTest {

    private static ActivityController<FragmentMainActivity> openMeTab() {
        // The selectedBar extra picks the tab, and setup() drives the activity through create,
        // start and resume so that the fragment's views exist.
        return Robolectric.buildActivity(FragmentMainActivity.class, new Intent().putExtra("selectedBar", "me")).setup();
    }

    @Test
    public void meTabShowsTheNicknameAndMyAppsFromTheServer() throws Exception {
        AppsAccount account = new AppsAccount("13708000501", "Wang Fang");
        Store.App visitors = account.store().addApp("ENT001", "Visitor Log", "C01", "0");
        account.store().personAppsOf(account.user).put(visitors.id, "1");

        ActivityController<FragmentMainActivity> screen = openMeTab();
        // Index 2 of the activity's fragments array is taken as the me tab.
        MoreFragment me = (MoreFragment) screen.get().fragments[2];
        assertEquals("Wang Fang", me.nicknameView.getText().toString());
        // Tiles arrive from an asynchronous server fetch, so the test waits for the server app's
        // tile before clicking.
        assertTrue(AppsAccount.waitFor(() -> AppsAccount.tile(me.recyclerView, "Visitor Log") != null));
        // The built-in Settings tile is expected to open SettingActivity, and the server app tile
        // to open WebAppActivity.
        AppsAccount.tile(me.recyclerView, "Settings").performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        AppsAccount.tile(me.recyclerView, "Visitor Log").performClick();
        assertEquals(WebAppActivity.class.getName(),
                shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        screen.pause().stop().destroy();
    }

    @Test
    public void enterpriseModeFetchesANicknameCachedMoreThanADayAgo() throws Exception {
        AppsAccount account = new AppsAccount("13708000502", "Old Name");
        account.user.nickname = "New Name";
        // Moving the cached nickname's update time far back makes it older than a day. The server
        // holds a different nickname, so seeing the new one proves a fetch happened.
        BackgroundTasks.getInstance().getDatabase(UserSession.getInstance().getDatabase()).execSQL(
                "UPDATE nickname SET upd_time='2000-01-01 00:00:00' WHERE mobile='13708000502'");
        ConfigConstants.APP_MODE = ConfigConstants.APP_MODE_ENTERPRISE;
        try {
            ActivityController<FragmentMainActivity> screen = openMeTab();
            MoreFragment me = (MoreFragment) screen.get().fragments[2];
            assertTrue(AppsAccount.waitFor(() -> "New Name".contentEquals(me.nicknameView.getText())));
            screen.pause().stop().destroy();
        } finally {
            ConfigConstants.APP_MODE = ConfigConstants.APP_MODE_IM;
        }
    }

    @Test
    public void skinPickColoursTheMeTabTitle() throws Exception {
        new AppsAccount("13708000503", "Li Na");
        SettingSkinActivity skins = Robolectric.buildActivity(SettingSkinActivity.class).setup().get();
        ((ListView) skins.findViewById(R.id.page_list)).performItemClick(null, 2, 0); // green
        // Picking a skin closes the skin screen, and the choice is seen on the me tab opened
        // afterwards.
        assertTrue(skins.isFinishing());
        ActivityController<FragmentMainActivity> screen = openMeTab();
        MoreFragment me = (MoreFragment) screen.get().fragments[2];
        assertEquals(Color.parseColor("#388E3C"), ((ColorDrawable) me.mTitleView.getBackground()).getColor());
        screen.pause().stop().destroy();
    }

    @Test
    public void withoutAppSyncTheDefaultListShowsMomentsOnceAndAPullStopsTheSpinner() throws Exception {
        new AppsAccount("13708000504", "Zhao Lei");
        // With sync off the fragment shows its built-in default list, in which the moments tile
        // must appear exactly once.
        ConfigConstants.ME_APPS_SYNC_ENABLED = false;
        try {
            ActivityController<FragmentMainActivity> screen = openMeTab();
            MoreFragment me = (MoreFragment) screen.get().fragments[2];
            assertTrue(AppsAccount.waitFor(() -> AppsAccount.tile(me.recyclerView, "Settings") != null));
            ArrayList<View> moments = new ArrayList<>();
            me.recyclerView.findViewsWithText(moments, screen.get().getString(R.string.fc_title),
                    View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, moments.size());

            me.refreshLayout.setRefreshing(true);
            // SwipeRefreshLayout keeps its listener in the private field mListener, which is read
            // by reflection so that onRefresh can be called directly as a pull would call it.
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(me.refreshLayout)).onRefresh();
            // The refresh handler is expected to stop the spinner when sync is off.
            assertFalse(me.refreshLayout.isRefreshing());
            screen.pause().stop().destroy();
        } finally {
            ConfigConstants.ME_APPS_SYNC_ENABLED = true;
        }
    }
}
