/*
 * Starts the stub servers, launches LoadingActivity and idles the main looper for about 2 s. It
 * then prints the activity's class, the visible texts of its window and of any showing dialog, and
 * saves a PNG of whichever of the two is on top.
 */
package com.ralreno.oncon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreno.oncon.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Servers;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command (mvn test -Dtest=AppStart): starts the replacement servers on
 * their default ports (the app's default addresses), launches the launcher activity under
 * Robolectric, lets it settle, prints the screen it reached and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Servers servers = Servers.start(8080, 0, 5222);
        Activity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // 20 rounds of idling plus a 100 ms sleep give background work about 2 s to post its
        // results back to the main thread.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        // The latest dialog Robolectric recorded. Its texts replace the activity's, and it becomes
        // the screenshot root only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("Texts: " + texts);
        if (dialog != null && dialog.isShowing()) {
            root = dialog.getWindow().getDecorView();
            texts.clear();
            collectTexts(root, texts);
            System.out.println("Dialog: " + texts);
        }
        save(root, "target/start.png");
        System.out.println("Screenshot: target/start.png");
        servers.stop();
    }

    private static void collectTexts(View view, List<String> texts) {
        // An invisible or gone view is skipped together with its whole subtree, so hidden text is
        // not listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty TextView texts are kept, in depth-first order. Buttons and edit fields
        // count too, as TextView subclasses.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void save(View view, String path) throws Exception {
        // A view that was never laid out is measured exactly 480 wide and at most 800 high, then
        // laid out at its measured height. The bitmap takes that height, at least 1. If only the
        // height is zero, 800 is used without measuring.
        int width = view.getWidth() > 0 ? view.getWidth() : 480;
        int height = view.getHeight() > 0 ? view.getHeight() : 800;
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, width, view.getMeasuredHeight());
            height = Math.max(1, view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The background is painted white first, so transparent areas come out white in the PNG.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The quality argument of 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
