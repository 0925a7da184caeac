package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ralreno.oncon.TestServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Servers;

/** I2: the page chrome of WebViewActivity (X5 client on the system WebView): progress and title. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void progressAndTitleOfThePageReachTheScreen() throws Exception {
        Servers s = TestServers.start();
        String url = s.http.apiBaseUrl() + "agreement.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", url).putExtra("title", "Agreement").putExtra("manageentercode", "ENT001");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView page = (WebView) activity.webView.getChildAt(0);
        assertEquals(url + "?entercode=ENT001", shadowOf(page).getLastLoadedUrl());
        assertEquals("Agreement", activity.titleView.getCenterValue());
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        assertNotNull(chrome);

        chrome.onProgressChanged(page, 40);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertEquals(40, activity.progressBar.getProgress());
        chrome.onReceivedTitle(page, "Service agreement");
        assertEquals("Service agreement", activity.titleView.getCenterValue());
        chrome.onProgressChanged(page, 100);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(View.GONE, activity.loadingImage.getVisibility());

        // a page without a title shows the title the opener gave
        chrome.onReceivedTitle(page, "");
        assertEquals("Agreement", activity.titleView.getCenterValue());
    }
}
