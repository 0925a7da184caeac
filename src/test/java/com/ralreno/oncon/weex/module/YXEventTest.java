/*
 * Drives the YXEvent module's navigation calls and checks which screen each one starts and what
 * extra it carries. open() makes one call, then takes the next started activity and asserts its
 * class, so the call must have started a screen or the helper fails. The test ends with the toast
 * shown for a plugin class that cannot be opened and with goBack finishing the page.
 */
package com.ralreno.oncon.weex.module;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.appcenter.WebAppActivity;
import com.ralreno.oncon.weex.WeexViewActivity;

import com.ralreno.core.util.js.handler.StartScanBusinessCardActivity;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;

@RunWith(RobolectricTestRunner.class)
public class YXEventTest {

    private static Intent open(WeexHost host, String method, String arg, Class<?> screen) {
        // A null arg sends no arguments, so the module receives only the callback id WeexHost
        // appends.
        host.call("YXEvent", method, arg == null ? new String[0] : new String[]{arg});
        Intent intent = shadowOf(host.page).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void navigationCallsOpenTheirScreens() {
        WeexHost host = new WeexHost("13708000105");
        // chattype '2' opens the group message list and '1' the one-to-one list; in both, chatacct
        // is passed on as the data extra.
        assertEquals("room1", open(host, "openChattingView", "{chattype:'2',chatacct:'room1'}",
                IMGroupMessageListActivity.class).getStringExtra("data"));
        assertEquals("13708000106", open(host, "openChattingView", "{chattype:'1',chatacct:'13708000106'}",
                IMMessageListActivity.class).getStringExtra("data"));
        assertEquals("http://127.0.0.1/weexApp/todo/index.js", open(host, "openWeexUrl",
                "http://127.0.0.1/weexApp/todo/index.js", WeexViewActivity.class).getStringExtra("path"));
        // openWebUrl takes a JSON object whose url becomes the url extra, while openWeexUrl above
        // takes the bare URL and passes it as path.
        assertEquals("http://127.0.0.1/page.html", open(host, "openWebUrl", "{url:'http://127.0.0.1/page.html'}",
                WebViewActivity.class).getStringExtra("url"));
        // an installed web app opens in the web app screen
        assertEquals("Todo", open(host, "openApp", "{app_id:'A1',app_type:'web',app_name:'Todo',install_status:'1',"
                + "load_url:'http://127.0.0.1/apps/A1/index.html'}", WebAppActivity.class).getStringExtra("title"));
        // Calls with no arguments still start their screen.
        open(host, "openMainPage", null, FragmentMainActivity.class);
        open(host, "startScanBusinessCard", null, StartScanBusinessCardActivity.class);
        // a class of a plugin that is not there
        host.call("YXEvent", "openViewFromClass", "com.ralreno.plugin.Missing");
        // A class that cannot be found shows the unavailable toast instead of starting a screen.
        assertEquals(host.page.getString(R.string.appcenter_plugin_unavailable), ShadowToast.getTextOfLatestToast());
        host.call("YXEvent", "goBack", "{}");
        // goBack finishes the hosting page.
        assertTrue(host.page.isFinishing());
    }
}
