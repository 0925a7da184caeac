/*
 * Checks that the application's three preference fields are one object. The enterprise code and
 * employee id switch with the logged-in account, while the auto-update flag is shared across
 * accounts.
 */
package unnamed;

import static org.junit.Assert.*;

import com.ralreno.oncon.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesManagerTest {

    @Test
    public void perAccountValuesFollowTheSessionAndGlobalOnesDoNot() {
        MyApplication app = MyApplication.getInstance();
        assertSame(app.preferences, app.settings);
        assertSame(app.preferences, app.preferencesManager);
        UserSession.create().setAccount("13709000051");
        app.settings.setEnterCode("ENT051");
        app.settings.setEmpId("E51");
        app.settings.setAutoUpdate(true);

        UserSession.create().setAccount("13709000052");
        // A fresh account reads the defaults: "9999" for the enterprise code and an empty employee
        // id.
        assertEquals("9999", app.preferences.getEnterCode());
        assertEquals("", app.preferences.getEmpId());
        assertTrue(app.preferencesManager.isAutoUpdate());

        UserSession.create().setAccount("13709000051");
        assertEquals("ENT051", new PreferencesManager(app).getEnterCode());
        assertEquals("E51", app.preferences.getEmpId());
    }
}
