/*
 * Checks the "event" module's openURL: mailto, tel and sms URLs go out as ACTION_VIEW intents with
 * the URL unchanged, and any other URL opens as a new Weex page in this app.
 */
package com.ralreno.oncon.weex.module;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.ralreno.oncon.weex.WeexViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YXEventModuleTest {

    @Test
    public void openUrlViewsMailTelSmsAndOpensOtherUrlsAsWeexPages() {
        WeexHost host = new WeexHost("13708000104");
        for (String url : new String[]{"mailto:a@b.example", "tel:10086", "sms:10086"}) {
            host.call("event", "openURL", url);
            Intent view = shadowOf(host.page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }

        // A URL with no scheme, starting with //, comes back with http: in the intent's data.
        host.call("event", "openURL", "//127.0.0.1/weexApp/task/index.js");
        Intent weex = shadowOf(host.page).getNextStartedActivity();
        assertEquals("com.taobao.android.intent.action.WEEX", weex.getAction());
        assertEquals("http://127.0.0.1/weexApp/task/index.js", weex.getDataString());
        // The opening page's instance id travels with the new page as an extra.
        assertEquals(host.page.instance.getInstanceId(), weex.getStringExtra("instanceId"));
        // Resolving the intent through the package manager shows the WEEX action reaches
        // WeexViewActivity in this app, not just that the intent was built.
        ResolveInfo target = host.page.getPackageManager().resolveActivity(weex, 0);
        assertEquals(WeexViewActivity.class.getName(), target.activityInfo.name);
    }
}
