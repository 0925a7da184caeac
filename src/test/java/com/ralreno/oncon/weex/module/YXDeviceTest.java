/*
 * Checks the YXDevice Weex module's device queries and screen launches under Robolectric shadows.
 * Synchronous calls (network type and info, Wi-Fi status) return their maps directly through
 * callSync, while location settings, scanning and system settings answer through the callback.
 * Between calls the test changes shadow state (Wi-Fi on and off, a location permission, the
 * network provider) and checks that each answer follows that state.
 */
package com.ralreno.oncon.weex.module;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.ralreno.core.util.js.OpenScan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.JsonArray;
import unnamed.JsonMap;

@RunWith(RobolectricTestRunner.class)
public class YXDeviceTest {

    @Test
    public void networkWifiLocationAndSettingsCalls() {
        WeexHost host = new WeexHost("13708000103");
        Application app = RuntimeEnvironment.getApplication();
        // The exact type is not asserted, only that it is non-empty and that the first entry of
        // getNetworkInfo reports the same type.
        String type = ((JsonMap) host.callSync("YXDevice", "getNetworkType")).getString("network_type");
        assertFalse(type.isEmpty());
        assertEquals(type, ((JSONObject) ((JsonArray) host.callSync("YXDevice", "getNetworkInfo")).get(0)).getString("type"));

        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        assertEquals("off", ((JsonMap) host.callSync("YXDevice", "getWifiStatus")).getString("wifi_status"));
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        assertEquals("on", ((JsonMap) host.callSync("YXDevice", "getWifiStatus")).getString("wifi_status"));

        JSONObject loc = (JSONObject) host.call("YXDevice", "getLocSetting");
        // With no location permission granted the flag is false; the grant and the provider switch
        // below turn both flags true.
        assertFalse(loc.getBooleanValue("isLocPermissionOn"));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        loc = (JSONObject) host.call("YXDevice", "getLocSetting");
        assertTrue(loc.getBooleanValue("isLocPermissionOn"));
        assertTrue(loc.getBooleanValue("isLocSwitchOn"));

        // openScan: the scanner in return mode, its code back to the page
        assertNull(host.call("YXDevice", "openScan"));
        // The scanner is started in return mode, so its code goes back to the page instead of
        // being handled by the scanner.
        assertTrue(shadowOf(host.page).getNextStartedActivity().getBooleanExtra("isReturn", false));
        // Returning a code through the OpenScan instance fires the pending callback; result()
        // reads the openScan call's callback id because no call came in between.
        OpenScan.getInstance(null, null).returnOpenScan("1", "HELLO-42");
        assertEquals("HELLO-42", ((JSONObject) host.result()).getString("result"));

        // openSysSetting opens the settings screen of its code
        String[] actions = {Settings.ACTION_WIFI_SETTINGS, Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS};
        // Codes 1 to 3 map in order onto the three actions; code 4 is outside them, answers status
        // "0" and starts nothing, so the next started activity is null.
        for (int code = 1; code <= 4; code++) {
            JSONObject res = (JSONObject) host.call("YXDevice", "openSysSetting", "{fncode:'" + code + "'}");
            assertEquals(code < 4 ? "1" : "0", res.getString("status"));
            // Taking the next started activity on each pass also removes it, so a later code can
            // never see an earlier code's intent.
            Intent opened = shadowOf(host.page).getNextStartedActivity();
            assertEquals(code < 4 ? actions[code - 1] : null, opened == null ? null : opened.getAction());
        }
    }
}
