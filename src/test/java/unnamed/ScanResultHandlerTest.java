/*
 * Robolectric tests of the scan screen that drive CaptureActivity with codes drawn by zxing. Each
 * code is either saved as a PNG and picked through the screen's image button, or fed straight to
 * the camera view's onFrame. The tests then check which activity is started and with which extras.
 * Depending on the route, the next intent is read from the activity's shadow or the application's.
 * Most tests start the test servers first, and the login test also logs in through
 * AccountController before scanning.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.android.cameraview.BaseCameraView;
import com.ralreno.oncon.R;
import com.ralreno.oncon.TestAccounts;
import com.ralreno.oncon.TestServers;
import com.ralreno.oncon.activity.AddFriendActivity;
import com.ralreno.oncon.activity.MyQRCodeActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.barcode.core.CaptureActivity;
import com.ralreno.oncon.weex.WeexViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.Servers;

/**
 * A11/I3: a code picked as an image on the scan screen, or seen by its camera preview, decoded by
 * the scanner helpers (BitmapLoader) and routed.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanResultHandlerTest {

    /** A fixed address: zxing reads no code of a few of the server's random ports (about 1 in 300). */
    private static final String PAGE = "https://www.example.com/agreement.html";

    /**
     * Encodes the text 300 pixels wide, 300 high for QR and 100 high for linear formats. Set bits
     * become black (0xff000000) and clear bits white (-1, which is 0xffffffff).
     */
    private static Bitmap code(String text, BarcodeFormat format) throws Exception {
        BitMatrix m = new MultiFormatWriter().encode(text, format, 300, format == BarcodeFormat.QR_CODE ? 300 : 100);
        Bitmap bitmap = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        // One index walks the matrix row by row, with x = i % width and y = i / width. With a
        // width of 300, i = 301 is the pixel (1, 1).
        for (int i = 0; i < m.getWidth() * m.getHeight(); i++) {
            bitmap.setPixel(i % m.getWidth(), i / m.getWidth(), m.get(i % m.getWidth(), i / m.getWidth()) ? 0xff000000 : -1);
        }
        return bitmap;
    }

    private CaptureActivity scan(String text, BarcodeFormat format) throws Exception {
        return scan(code(text, format));
    }

    /** The picture picked on the scan screen. */
    private CaptureActivity scan(Bitmap bitmap) throws Exception {
        // The picture is written to the cache dir as code.png and overwritten on each scan.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // The button starts a picker for result. The test answers that request with RESULT_OK and
        // the PNG's file URI, as a picker would.
        activity.findViewById(R.id.simple_button).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Decoding and routing finish in main looper tasks, so idling the looper runs them before
        // the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Asserts that the intent targets the given activity, then returns it so the caller can read
     * its extras.
     */
    private static Intent opened(Intent next, Class<?> screen) {
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void webPageWeexPageAndBarcodeOpenTheirScreens() throws Exception {
        Servers s = TestServers.start();
        CaptureActivity activity = scan(PAGE, BarcodeFormat.QR_CODE);
        assertEquals(PAGE, opened(shadowOf(activity.getApplication()).getNextStartedActivity(), WebViewActivity.class)
                .getStringExtra("url"));
        assertTrue(activity.isFinishing());

        // URL_WEEX followed by the page address is expected to open the weex screen with only the
        // page address as its path.
        activity = scan(ConfigConstants.URL_WEEX + PAGE, BarcodeFormat.QR_CODE);
        assertEquals(PAGE, opened(shadowOf(activity.getApplication()).getNextStartedActivity(), WeexViewActivity.class)
                .getStringExtra("path"));

        // WEB_URL is pointed at the test HTTP server. A barcode that is not a URL is expected to
        // open WebViewActivity on WEB_URL plus the code plus an empty app_id parameter.
        ApiConfig.WEB_URL = s.http.apiBaseUrl() + "qr?text=";
        activity = scan("6901234567892", BarcodeFormat.CODE_128);
        assertEquals(ApiConfig.WEB_URL + "6901234567892&app_id=",
                opened(shadowOf(activity).getNextStartedActivity(), WebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void dragOnThePreviewZoomsAndItsFramesAreDecoded() throws Exception {
        TestServers.start();
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        BaseCameraView preview = activity.cameraView;
        // A drag from y 500 up to y 100, 400 pixels, is expected to leave the zoom at 0.05.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 100, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 100, 0));
        assertEquals(0.05f, preview.getZoom(), 1e-4f);

        // The bitmap is handed in as a camera frame, and routing runs when the main looper is
        // idled.
        preview.onFrame(code(PAGE, BarcodeFormat.QR_CODE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PAGE, opened(shadowOf(activity.getApplication()).getNextStartedActivity(), WebViewActivity.class)
                .getStringExtra("url"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPageSeenAfterAnUnusableCodeIsOpened() throws Exception {
        TestServers.start();
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // Text that is neither a page nor a known code shows the read-error toast. The scanner
        // keeps reading, so the page seen next is still opened.
        activity.cameraView.onFrame(code("Locker 15 code 7730", BarcodeFormat.QR_CODE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.read_2dbarcode_error), ShadowToast.getTextOfLatestToast());

        activity.cameraView.onFrame(code(PAGE, BarcodeFormat.QR_CODE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PAGE, opened(shadowOf(activity.getApplication()).getNextStartedActivity(), WebViewActivity.class)
                .getStringExtra("url"));
    }

    @Test
    public void aWeexCodeOpensItsPageOnceAndTheScannerReadsAgainBackInFront() throws Exception {
        ActivityController<CaptureActivity> scanner = Robolectric.buildActivity(CaptureActivity.class).setup();
        Bitmap weex = code(ConfigConstants.URL_WEEX + "weexApp/rota/index.js", BarcodeFormat.QR_CODE);
        // Two identical frames in a row must start the weex screen only once: the first intent is
        // taken, and no second one follows.
        for (int frame = 0; frame < 2; frame++) {
            scanner.get().cameraView.onFrame(weex);
            shadowOf(Looper.getMainLooper()).idle();
        }
        opened(shadowOf(scanner.get().getApplication()).getNextStartedActivity(), WeexViewActivity.class);
        assertNull(shadowOf(scanner.get().getApplication()).getNextStartedActivity());

        // Sending the scanner to the background and bringing it back lets the same code open its
        // page again.
        scanner.pause().stop().restart().start().resume();
        scanner.get().cameraView.onFrame(weex);
        shadowOf(Looper.getMainLooper()).idle();
        opened(shadowOf(scanner.get().getApplication()).getNextStartedActivity(), WeexViewActivity.class);
    }

    @Test
    public void friendCodeOfAStrangerOpensAddFriend() throws Exception {
        TestServers.start();
        // A friend code is URL_H5 followed by the mobile number and name, joined by a comma and
        // encrypted with ParamCipher. The add-friend screen is expected to receive the normalized
        // mobile number and the name.
        CaptureActivity activity = scan(ConfigConstants.URL_H5
                + ParamCipher.encrypt("13711000009,Wang Wu", ConfigConstants.ENCRYPT_KEY), BarcodeFormat.QR_CODE);
        Intent next = opened(shadowOf(activity).getNextStartedActivity(), AddFriendActivity.class);
        assertEquals(StringUtil2.normalizeMobile("13711000009"), next.getStringExtra("qrcode_mobile"));
        assertEquals("Wang Wu", next.getStringExtra("qrcode_name"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void myQrCodeScannedOpensAddFriendForMe() throws Exception {
        TestAccounts.login("13711000021");
        MyQRCodeActivity mine = Robolectric.buildActivity(MyQRCodeActivity.class).setup().get();
        // The bitmap shown on the user's own QR code screen is scanned as it is, so the test
        // covers the code that screen draws.
        CaptureActivity activity = scan(((BitmapDrawable) mine.codeView.getDrawable()).getBitmap());
        Intent next = opened(shadowOf(activity).getNextStartedActivity(), AddFriendActivity.class);
        assertEquals(StringUtil2.normalizeMobile("13711000021"), next.getStringExtra("qrcode_mobile"));
        // The name extra must match the text on that screen's page_message view.
        assertEquals(((TextView) mine.findViewById(R.id.page_message)).getText().toString(), next.getStringExtra("qrcode_name"));
    }

    @Test
    public void scanLoginConfirmsTheCodeOnTheServer() throws Exception {
        Servers s = TestServers.start();
        s.http.addUser("13711000001", "pw123456", "Scan User");
        UserSession session = UserSession.getInstance();
        session.reset();
        session.setMobile("13711000001");
        session.setPassword("pw123456");
        // A first element of "0" is the login success the test requires before it scans.
        assertEquals("0", new AccountController(RuntimeEnvironment.getApplication())
                .loginSync(session, 10000, null, false, AccountController.LoginMode.Pwd)[0]);

        // The login code carries JSON with bizType and qrcodeID, AES-encrypted with the key from
        // the app's resources, Base64-encoded, and placed after URL_LOGIN.
        byte[] json = new JSONObject().put("bizType", "userlogin").put("qrcodeID", "qr-11-1").toString().getBytes("UTF-8");
        String key = RuntimeEnvironment.getApplication().getString(R.string.qrcode_login_key);
        CaptureActivity activity = scan(ConfigConstants.URL_LOGIN + Base64Util.encode(AesUtil.encrypt(json, key)),
                BarcodeFormat.QR_CODE);
        // Confirmation goes to the server asynchronously, so the loop idles the looper and sleeps
        // 50 ms up to 200 times (about 10 s) until the screen finishes.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(activity.isFinishing());
        // The server store is expected to map the QR code id to the id of the user who confirmed
        // it.
        assertEquals(s.http.store().findUser("13711000001").id, s.http.store().qrLogins.get("qr-11-1"));
    }
}
