/*
 * Tests WebViewActivity against a page of the stub HTTP server. The activity's webView holds the
 * WebView as child 0, and each test reaches the chrome client and javascript interface registered
 * on it through its shadow. chooseFile plays the page asking for a file; the tests then answer the
 * started chooser and check the URIs handed to the page, including a camera photo. The record test
 * follows a recording to the javascript: URL that returns it, and the last test covers the entry
 * URL, progress and title.
 */
package com.ralreno.oncon.activity;

import static com.ralreno.oncon.TestAccounts.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.oncon.TestServers;
import com.ralreno.oncon.widget.WebViewUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

import stubs.server.Servers;
import unnamed.DeviceInfo;

/** I2, G8: the page chrome of WebViewActivity (X5 client on the system WebView): progress, title, file chooser, record. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static WebViewActivity open(String url) {
        return Robolectric.buildActivity(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", url)).setup().get();
    }

    /** The page's file chooser for the type; the page's answer lands in the returned slot. */
    private static Uri[][] chooseFile(WebViewActivity activity, String type) {
        // The cast fails unless the wrapper's first child is a WebView.
        WebView page = (WebView) activity.webView.getChildAt(0);
        // picked[0] stays null until the chooser callback runs; the array lets the lambda store
        // the answer.
        Uri[][] picked = new Uri[1][];
        // The params ask to open one file of the given type, with capture off and no title, name
        // hint or intent.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> picked[0] = uris,
                new WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[]{type}; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return null; }
                });
        return picked;
    }

    @Test
    public void textFileChooserOpensAndThePageGetsTheFile() throws Exception {
        WebViewActivity activity = open(TestServers.start().http.apiBaseUrl() + "agreement.html");
        Uri[][] picked = chooseFile(activity, "text/plain");
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The started chooser wraps a GET_CONTENT intent in its EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri file = Uri.parse("content://files/notes.txt");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        // A result carrying one data URI reaches the page as a one-element array.
        assertArrayEquals(new Uri[]{file}, picked[0]);
    }

    @Test
    public void anyFileWithCameraAllowedAndMicrophoneDeniedOpensOnePicker() throws Exception {
        // Only the camera permission is granted; the microphone stays denied.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WebViewActivity activity = open(TestServers.start().http.apiBaseUrl() + "agreement.html");
        Uri[][] picked = chooseFile(activity, "*/*");
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Exactly one activity for result is started, so there is one picker.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        Uri file = Uri.parse("content://files/photo.jpg");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked[0]);
    }

    @Test
    public void photoTakenFromTheChoosersCameraReachesThePage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WebViewActivity activity = open(TestServers.start().http.apiBaseUrl() + "agreement.html");
        Uri[][] picked = chooseFile(activity, "image/*");
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // 778 bytes are written to the camera image path before the result, so a photo file exists
        // there.
        try (FileOutputStream out = new FileOutputStream(activity.chromeClient.cameraImagePath)) {
            out.write(new byte[778]);
        }
        // With null result data, the page must get the camera file's URI as DeviceInfo.getFileUri
        // gives it.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{DeviceInfo.getFileUri(activity, activity.chromeClient.cameraImagePath)}, picked[0]);
    }

    @Test
    public void pageRecordCallOpensTheRecordScreenAndThePageGetsTheFile() throws Exception {
        WebViewActivity activity = open(TestServers.start().http.apiBaseUrl() + "agreement.html");
        WebView page = (WebView) activity.webView.getChildAt(0);
        // The page is reported fully loaded before the record call.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        ((WebViewUI.NativeApi) shadowOf(page).getJavascriptInterface("Native")).startRecord("onRecord");
        RecordByJSActivity record = Robolectric.buildActivity(RecordByJSActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        try (FileOutputStream out = new FileOutputStream(RecordByJSActivity.RECORD_PATH)) {
            out.write(new byte[12]);
        }
        // The end of recording is signalled by hand with the written file's path.
        record.onFinishedRecord(RecordByJSActivity.RECORD_PATH);
        waitFor(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:"));
        String call = shadowOf(page).getLastLoadedUrl();
        assertEquals("javascript:onRecord(", call.substring(0, 20));
        // "javascript:onRecord(" is 20 characters, so substring(20, length - 1) drops that prefix
        // and the closing parenthesis and leaves the JSON argument.
        JSONObject result = JSON.parseObject(call.substring(20, call.length() - 1));
        assertEquals("1|" + RecordByJSActivity.RECORD_PATH, result.getString("status") + "|" + result.getString("path"));
    }

    @Test
    public void progressAndTitleOfThePageReachTheScreen() throws Exception {
        Servers s = TestServers.start();
        String url = s.http.apiBaseUrl() + "agreement.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", url).putExtra("title", "Agreement").putExtra("manageentercode", "ENT001");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView page = (WebView) activity.webView.getChildAt(0);
        // The manageentercode extra is appended as a query, e.g. a URL without one plus "ENT001"
        // gives url + "?entercode=ENT001".
        assertEquals(url + "?entercode=ENT001", shadowOf(page).getLastLoadedUrl());
        assertEquals("Agreement", activity.titleView.getCenterValue());
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        assertNotNull(chrome);

        chrome.onProgressChanged(page, 40);
        // Progress 40 shows the bar at 40; progress 100 below hides the bar and the loading image.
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
