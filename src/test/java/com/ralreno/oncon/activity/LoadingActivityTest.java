package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.ralreno.oncon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import unnamed.AccountController;
import unnamed.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Test
    public void unsignedBuildIsRefusedAndCloseExits() throws Exception {
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.goto_download_official_release),
                shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void behindTheCheckWithoutSessionRoutesToLogin() {
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        ShadowDialog.getLatestDialog().dismiss();
        activity.loadingImage = activity.findViewById(R.id.loading_image);
        activity.restTimeText = activity.findViewById(R.id.restTime);
        activity.loginController = new AccountController(activity);
        activity.loginController.setLoginListener(activity);

        activity.setValues();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.splashDuration + 100));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.login_class), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
