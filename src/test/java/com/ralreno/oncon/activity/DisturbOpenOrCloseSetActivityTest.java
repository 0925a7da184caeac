/*
 * Checks the do-not-disturb screen: turning quiet hours on with a picked start time, saving,
 * finding the setting on the server, in the IM database and on a freshly opened screen, then
 * turning it off again. setUp signs in and releases any existing ImData instance, so each test
 * reads the setting anew. save taps the title's right button and waits for the screen to finish.
 */
package com.ralreno.oncon.activity;

import static com.ralreno.oncon.TestAccounts.login;
import static com.ralreno.oncon.TestAccounts.waitFor;
import static org.junit.Assert.*;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.TestServers;
import com.ralreno.oncon.api.core.im.data.IMDataDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

import stubs.server.Store;
import unnamed.ImData;

@RunWith(RobolectricTestRunner.class)
public class DisturbOpenOrCloseSetActivityTest {
    Store.User me;

    @Before
    public void setUp() throws Exception {
        me = login("13709000011");
        if (ImData.instance != null) {
            ImData.instance.release();
        }
    }

    private static DisturbOpenOrCloseSetActivity open() {
        return Robolectric.buildActivity(DisturbOpenOrCloseSetActivity.class).setup().get();
    }

    private static void save(DisturbOpenOrCloseSetActivity a) throws InterruptedException {
        a.findViewById(R.id.common_title_TV_right).performClick();
        waitFor(a::isFinishing);
        assertTrue(a.isFinishing());
    }

    @Test
    public void quietHoursSavedOnServerAndImDatabaseAndReadBack() throws Exception {
        DisturbOpenOrCloseSetActivity a = open();
        // It starts off with the time rows hidden. Turning it on shows the default end time,
        // 23:59.
        assertFalse(a.disturbToggle.isChecked());
        assertEquals(View.GONE, a.timeSettingLayout.getVisibility());
        a.disturbToggle.performClick();
        assertEquals("23:59", a.endTimeView.getText().toString());
        a.findViewById(R.id.start_time_rl).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker is set to 22:30 before its positive button confirms it.
        picker.updateTime(22, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("22:30", a.startTimeView.getText().toString());
        save(a);

        Map<String, String[]> onServer = TestServers.start().http.store().noDisturb.get(me.id);
        // The server keeps ME's setting in a map. Fields 2 to 4 of its first value are the on
        // flag, the start and the end: "1", "22:30", "23:59".
        assertArrayEquals(new String[]{"1", "22:30", "23:59"}, Arrays.copyOfRange(onServer.values().iterator().next(), 2, 5));
        assertEquals("22:30", IMDataDB.getInstance().findChatNodisturb().get(0).startTime);

        // a fresh ImData reads the setting back from the IM database
        ImData.getInstance().release();
        DisturbOpenOrCloseSetActivity b = open();
        assertTrue(b.disturbToggle.isChecked());
        assertEquals("22:30", b.startTimeView.getText().toString());
        assertEquals("23:59", b.endTimeView.getText().toString());

        b.disturbToggle.performClick();
        save(b);
        // The check reads through the map fetched earlier, so the switch-off must update that same
        // entry, setting field 2 to "0". The IM database row and ImData's setting must be gone
        // too.
        assertEquals("0", onServer.values().iterator().next()[2]);
        assertTrue(IMDataDB.getInstance().findChatNodisturb().isEmpty());
        assertNull(ImData.getInstance().getNodisturbSetting());
    }
}
