/*
 * Tests the personal-info screen against the stub servers. TestAccounts.login returns the
 * server-side Store.User, and the test sets its fields before opening the screen and reads them
 * afterwards to see what the screen sent. The first test checks the shown area, sex, nickname and
 * face status, then changes sex through a dialog, area through an activity result and the head
 * through a picker result. The second registers a front camera, confirms the password dialog, lets
 * the capture screen record, and checks the stored face file name.
 */
package com.ralreno.oncon.activity;

import static com.ralreno.oncon.TestAccounts.login;
import static com.ralreno.oncon.TestAccounts.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;

import com.cjt2325.cameralibrary.JCameraView4Face;
import com.ralreno.oncon.R;
import com.ralreno.oncon.TestServers;
import com.ralreno.oncon.data.HeadBitmapData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import stubs.server.Store;
import unnamed.CameraManager;

@RunWith(RobolectricTestRunner.class)
public class SelfInfoActivityTest {

    @Test
    public void nicknameFaceSexAreaAndAvatarGoThroughTheServers() throws Exception {
        Store.User me = login("13709000031");
        // These server fields are set before the screen opens, so what it shows comes from what it
        // loads.
        me.faceImage = "face-31.jpg";
        me.sex = "1";
        me.district = "330000";
        SelfInfoActivity a = Robolectric.buildActivity(SelfInfoActivity.class).setup().get();
        // on open: the stored sex and the area's name
        waitFor(() -> "Zhejiang".contentEquals(a.areaValue.getText()));
        assertEquals("Zhejiang", a.areaValue.getText().toString());
        // Stored sex "1" shows as sexOptions[0]; picking item 1 below must show sexOptions[1] and
        // store "2".
        assertEquals(a.sexOptions[0], a.sexValue.getText().toString());
        waitFor(() -> "User 31".contentEquals(a.nicknameText.getText()));
        assertEquals("User 31", a.nicknameText.getText().toString());
        waitFor(() -> a.getString(R.string.isfacefeatured).contentEquals(a.faceStatusText.getText()));
        assertEquals(a.getString(R.string.isfacefeatured), a.faceStatusText.getText().toString());

        a.findViewById(R.id.more_sex).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        waitFor(() -> a.sexOptions[1].contentEquals(a.sexValue.getText()));
        assertEquals(a.sexOptions[1], a.sexValue.getText().toString());
        assertEquals("2", me.sex);

        a.findViewById(R.id.more_area).performClick();
        ShadowActivity.IntentForResult area = shadowOf(a).getNextStartedActivityForResult();
        // The area screen's answer comes back with result code RESULT_AREA and the areaInfo and
        // areaCode extras.
        shadowOf(a).receiveResult(area.intent, SelfInfoActivity.RESULT_AREA,
                new Intent().putExtra("areaInfo", "Hangzhou").putExtra("areaCode", "330100"));
        waitFor(() -> "Hangzhou".contentEquals(a.areaValue.getText()));
        assertEquals("Hangzhou", a.areaValue.getText().toString());
        assertEquals("330100", me.district);
        // Sex is still "2" after the area change, so saving the area keeps the earlier sex.
        assertEquals("2", me.sex);

        // a picked picture becomes the head: saved locally, sent to the file server, named by upload_head
        File picked = new File(a.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        a.findViewById(R.id.head_layout).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // The head click must start its picker with request code 20010.
        assertEquals(20010, pick.requestCode);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picked.getPath());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
        waitFor(() -> !me.avatarFileId.isEmpty());
        byte[] local = Files.readAllBytes(new File(HeadBitmapData.getBitmapLocalPath(me.mobile)).toPath());
        assertArrayEquals(local, TestServers.start().http.fileBytes(me.avatarFileId));
    }

    @Test
    public void faceCaptureRecordsAndRegistersTheFace() throws Exception {
        Store.User me = login("13709000032");
        // A front-facing camera is registered at id 0 for the capture screen to use.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        SelfInfoActivity a = Robolectric.buildActivity(SelfInfoActivity.class).setup().get();
        a.findViewById(R.id.setting_FaceFeature).performClick();
        // The listener is called with the password directly instead of typing into the dialog.
        a.passwordDialog.listener.onConfirm("pw9");
        Intent capture = shadowOf(a).getNextStartedActivity();
        assertEquals(PreViewBreforeActivity.class.getName(), capture.getComponent().getClassName());
        int seconds = JCameraView4Face.maxRecordSeconds;
        // The static record limit is cut to 2 seconds for the test and restored in finally, so
        // later tests see the old value.
        JCameraView4Face.maxRecordSeconds = 2;
        try {
            PreViewBreforeActivity face = Robolectric.buildActivity(PreViewBreforeActivity.class, capture).setup().get();
            // surfaceCreated is called by hand with the video view's holder to start the preview.
            face.cameraView.surfaceCreated(face.cameraView.videoView.getHolder());
            // recorded by itself after the preview (the device writes the file), sent to the file server as the user's face
            waitFor(() -> face.cameraView.cameraState == JCameraView4Face.STATE_RECORDING);
            // The bytes are written only once the view is recording, into the path of the recorder
            // in use.
            Files.write(new File(CameraManager.getInstance().getRecorder(face).filePath).toPath(), new byte[]{0, 0, 0, 24});
            waitFor(face::isFinishing);
            assertTrue(me.faceImage.endsWith(".mp4"));
            waitFor(() -> a.getString(R.string.isfacefeatured).contentEquals(a.faceStatusText.getText()));
            assertEquals(a.getString(R.string.isfacefeatured), a.faceStatusText.getText().toString());
            // The surface is torn down before the record limit is restored.
            face.cameraView.surfaceDestroyed(face.cameraView.videoView.getHolder());
        } finally {
            JCameraView4Face.maxRecordSeconds = seconds;
        }
    }
}
