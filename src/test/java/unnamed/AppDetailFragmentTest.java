/*
 * Opens an app's detail screen against the stub server and follows three paths: buying a priced
 * app ends unpaid and unowned, a free native app downloads its file and starts the package
 * installer, and leaving the screen during a share request ends without a crash. open() fetches
 * the app's details first, builds AppDetailActivity with them and waits until the intro text
 * matches the server's remarks before a test uses the fragment.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.appcenter.AppDetailActivity;
import com.ralreno.oncon.activity.appcenter.BuyAppAgreeTermActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.PersonAppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class AppDetailFragmentTest {

    private static AppDetailFragment open(Store.App a) throws Exception {
        PersonAppData data = new PersonAppData();
        data.app_id = a.id;
        // The same data object is then handed to the activity as its data extra.
        assertTrue(new ApiClient(MyApplication.getInstance()).getAppDetail("ENT001", data).isSuccess());
        AppDetailActivity host = Robolectric.buildActivity(AppDetailActivity.class,
                new Intent().putExtra("data", data)).setup().get();
        AppDetailFragment detail = (AppDetailFragment) host.getSupportFragmentManager().findFragmentById(R.id.page_content);
        // An app with no remarks skips the wait; otherwise the fragment counts as loaded once its
        // intro view shows them.
        assertTrue(AppsAccount.waitFor(() -> a.remarks == null || a.remarks.contentEquals(detail.introView.getText())));
        return detail;
    }

    @Test
    public void buyingAPricedAppEndsUnpaid() throws Exception {
        AppsAccount account = new AppsAccount("13708000401", "Buyer");
        Store.App maps = account.store().addApp("ENT001", "Premium Maps", "C01", "9.90");
        maps.remarks = "Offline maps";
        AppDetailFragment detail = open(maps);
        assertEquals(detail.getString(R.string.appcenter_buy), detail.statusButton.getText().toString());
        // The size, class and level views read 1.2MB, Office and the price; the app was added with
        // category C01 and price 9.90.
        assertEquals("1.2MB|Office|9.90", detail.sizeView.getText() + "|" + detail.classView.getText() + "|" + detail.levelView.getText());

        Thread.sleep(800); // ClickGuard drops a click within 800 ms of the last one
        detail.statusButton.performClick();
        Intent buy = shadowOf(detail.getActivity()).getNextStartedActivity();
        assertEquals(BuyAppAgreeTermActivity.class.getName(), buy.getComponent().getClassName());
        // The captured intent starts the terms screen, so it runs with exactly what the detail
        // screen sent.
        BuyAppAgreeTermActivity terms = Robolectric.buildActivity(BuyAppAgreeTermActivity.class, buy).setup().get();
        ((CheckBox) terms.findViewById(R.id.buy_agree)).setChecked(true);
        ((Button) terms.findViewById(R.id.buy_button)).performClick();
        // The buy ends with the retry toast, and the account gets no personal app entry for it.
        assertEquals(terms.getString(R.string.moreapp_buy_fail_rebuy), ShadowToast.getTextOfLatestToast());
        assertNull(account.store().personAppsOf(account.user).get(maps.id));
    }

    @Test
    public void aFreeAppDownloadsFromTheServerAndIsInstalled() throws Exception {
        AppsAccount account = new AppsAccount("13708000402", "Installer");
        // 20000 bytes from the fixed seed 7 give a file that is the same on every run and can be
        // compared byte for byte after download.
        byte[] apk = new byte[20000];
        new java.util.Random(7).nextBytes(apk);
        Store.App notes = account.store().addApp("ENT001", "Field Notes", "C02", "0");
        notes.type = "native";
        notes.remarks = "Notes for the field";
        notes.installUrl = account.servers.http.fileUrl(account.store().storeFile("fieldnotes.apk", apk));
        AppDetailFragment detail = open(notes);
        // Here the native app reports install_status "2", and the button offers a download.
        assertEquals("2", detail.app.install_status);
        assertEquals(detail.getString(R.string.download), detail.statusButton.getText().toString());

        detail.statusButton.performClick();
        // Waits until the server has counted exactly one download and records the app as "1" for
        // the account.
        assertTrue(AppsAccount.waitFor(() -> notes.downloads == 1
                && "1".equals(account.store().personAppsOf(account.user).get(notes.id))));
        // The saved file, named by the fragment's fileName under the download path, must match the
        // served bytes exactly.
        assertArrayEquals(apk, Files.readAllBytes(new File(AppDataManager.DOWNLOAD_PATH, detail.fileName).toPath()));
        // The bar ends at the file length, so its progress counts bytes.
        assertEquals(apk.length, detail.progressBar.getProgress());
        // The install intent is read from the application's shadow because it is started from the
        // application context, not the detail activity.
        Intent install = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void leavingWhileTheAppIsBeingSentEndsTheSendQuietly() throws Exception {
        AppsAccount account = new AppsAccount("13708000403", "Sharer");
        AppDetailFragment detail = open(account.store().addApp("ENT001", "Team Board", "C03", "0"));
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected, so a background failure after the
        // screen is gone shows in the final assert instead of being lost.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            synchronized (account.store()) { // the server answers once the screen is gone
                // The first item of the message dialog starts the share request.
                detail.messageDialog.itemLayout.getChildAt(0).performClick();
                detail.getActivity().getSupportFragmentManager().beginTransaction().remove(detail).commitNow();
            }
            // Threads whose class name starts with AppDetailFragment's name, that is its nested or
            // anonymous thread classes, are each joined for up to 10 s so their work ends before
            // the checks.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getClass().getName().startsWith(AppDetailFragment.class.getName())) {
                    t.join(10000);
                }
            }
        } finally {
            // The earlier handler is put back even if a join throws, so later tests keep normal
            // crash handling.
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        assertEquals("[]", crashes.toString());
        // The share request did reach the server, so the quiet ending is not because nothing was
        // sent.
        assertTrue(account.servers.http.requestTypes().contains("share_app"));
    }
}
