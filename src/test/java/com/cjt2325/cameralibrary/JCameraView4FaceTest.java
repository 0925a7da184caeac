/*
 * Robolectric tests of JCameraView4Face with one front camera registered in ShadowCamera. Each
 * test builds the view on an activity and calls surfaceCreated by hand, then idles the main looper
 * every 50 ms so the view's delayed steps run. The first test waits for recordSuccess and checks
 * the file's folder, extension, reported duration, the return to preview and the camera's release.
 * The second presses back before recording begins and checks that only quit is reported.
 */
package com.cjt2325.cameralibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.CameraManager;
import unnamed.JCameraListener;

/** I4: the face video view opens the (Robolectric) front camera, records by itself after the preview, and hands the file to its listener. */
@RunWith(RobolectricTestRunner.class)
public class JCameraView4FaceTest {

    /** The view shown on an activity, over a front camera, saving to the cache's "face" folder. */
    private static JCameraView4Face frontCameraView() {
        // Registering a front-facing camera at id 0 gives the view an entry in the shadow camera
        // list to open.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JCameraView4Face view = new JCameraView4Face(activity);
        activity.setContentView(view);
        // The save path is set before the surface is created, so the recording is written to the
        // face folder.
        view.setSaveVideoPath(new File(activity.getCacheDir(), "face").getPath());
        return view;
    }

    @Test
    public void recordsAfterPreviewAndReportsTheVideoFile() throws Exception {
        JCameraView4Face view = frontCameraView();
        File dir = new File(view.getContext().getCacheDir(), "face");
        final List<Object[]> results = new ArrayList<>();
        view.setJCameraLisenter(new JCameraListener() {
            @Override public void captureSuccess(Bitmap bitmap) { }
            @Override public void recordSuccess(String url, Bitmap firstFrame, long duration) {
                results.add(new Object[] {url, duration});
            }
            @Override public void quit() { }
        });
        // Runs main-thread work still pending from setup before the surface callback is driven by
        // hand.
        shadowOf(Looper.getMainLooper()).idle();
        view.surfaceCreated(view.videoView.getHolder());
        boolean recording = false;
        // Runs at most 600 rounds of 50 ms, about 30 s, and stops once a result arrives. The
        // recording state is sampled every round because the view returns to preview after
        // reporting the file.
        for (int i = 0; i < 600 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            recording |= view.cameraState == JCameraView4Face.STATE_RECORDING;
            Thread.sleep(50);
        }
        assertTrue("recording started after the preview", recording);
        assertEquals(1, results.size());
        String path = (String) results.get(0)[0];
        assertNotNull(path);
        assertEquals(dir.getPath(), new File(path).getParent());
        assertTrue(path.endsWith(".mp4"));
        // The reported duration must equal the maximum recording time in milliseconds.
        assertEquals(JCameraView4Face.getMaxRecordSeconds() * 1000L, results.get(0)[1]);
        assertEquals(JCameraView4Face.STATE_PREVIEW, view.cameraState);
        view.surfaceDestroyed(view.videoView.getHolder());
        // Destroying the surface must leave the camera closed in CameraManager.
        assertTrue(!CameraManager.getInstance().isCameraOpened());
    }

    @Test
    public void backBeforeRecordingStartsRecordsNothing() throws Exception {
        JCameraView4Face view = frontCameraView();
        final List<String> events = new ArrayList<>();
        view.setJCameraLisenter(new JCameraListener() {
            @Override public void captureSuccess(Bitmap bitmap) { }
            @Override public void recordSuccess(String url, Bitmap firstFrame, long duration) {
                events.add("recorded");
            }
            @Override public void quit() {
                events.add("quit");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        view.surfaceCreated(view.videoView.getHolder());
        // Back is pressed right after the surface is created, before the delayed recording start.
        view.backButton.performClick();
        boolean recording = false;
        // the preview comes up 2 s before recording would start; a recording would end after maxRecordSeconds
        for (int i = 0; i < 20 * (2 + JCameraView4Face.getMaxRecordSeconds() + 2); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            recording |= view.cameraState == JCameraView4Face.STATE_RECORDING;
            Thread.sleep(50);
        }
        assertFalse("recording started after back", recording);
        // Exactly one event, quit, and no recordSuccess.
        assertEquals(java.util.Collections.singletonList("quit"), events);
        view.surfaceDestroyed(view.videoView.getHolder());
    }
}
