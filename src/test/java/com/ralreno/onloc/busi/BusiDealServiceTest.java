/*
 * Fetches a location rule for a logged-in account through BusiDealService and checks it is kept in
 * the app settings and that an alarm is scheduled, then checks that dealLocCancel clears the kept
 * rule. Before the fetch, the account's enterprise gets ENT001's rule on the stub server and its
 * monitor state is set to "1".
 */
package com.ralreno.onloc.busi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.ralreno.oncon.TestAccounts;
import com.ralreno.oncon.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Store;

/** The location server's rule lands in the one preferences store, where the alarm looks. */
@RunWith(RobolectricTestRunner.class)
public class BusiDealServiceTest {

    @Test
    public void fetchedRuleIsKeptWhereTheAlarmLooksAndCancelDropsIt() throws Exception {
        Store.User me = TestAccounts.login("13709000071");
        me.enterCode = "ENT079";
        Store store = com.ralreno.oncon.TestServers.start().http.store();
        // The rule is copied under the store's lock, so the edit does not interleave with any
        // other code that synchronizes on the store.
        synchronized (store) {
            store.locRules.put("ENT079", store.locRules.get("ENT001"));
        }
        me.locMonitorState = "1";
        BusiDealService service = new BusiDealService(RuntimeEnvironment.getApplication());
        // The fetch reports status "1" once the enterprise has a rule.
        assertEquals("1", service.dealLocRule().getStatus());
        assertNotNull(MyApplication.getInstance().settings.getLocationRule());
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Only that some alarm is scheduled is asserted, not its time.
        assertNotNull(shadowOf(am).getNextScheduledAlarm());

        service.dealLocCancel();
        // Cancelling removes the rule from the same settings store the fetch wrote to.
        assertNull(MyApplication.getInstance().settings.getLocationRule());
    }
}
