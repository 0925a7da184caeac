/*
 * Keeps one shared camera session around android.hardware.Camera, reached through getInstance.
 * Callers pick a camera with prepare, open it with initCamera (which reports the facing and then
 * the opening), attach a surface with startPreview, and adjust zoom, flash and focus on the open
 * device. switchCamera and releaseCamera close the device, and releaseCamera also ends any
 * recording. Recording goes through the inner Recorder, which unlocks the camera for MediaRecorder
 * while it records and locks it again on release. The camera lifecycle methods are synchronized on
 * the manager, and most of them return quietly when no camera is open.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.cjt2325.cameralibrary.JCameraView;
import com.ralreno.oncon.camera.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera of the face video view (android.hardware.Camera): open, switch front/back, preview,
 * zoom, focus, flash, and recording the preview to an mp4 file with MediaRecorder.
 */
public class CameraManager {
    /**
     * Created lazily; getInstance is synchronized on the class, so two threads cannot create two
     * managers.
     */
    private static CameraManager instance;

    /** The camera view's side of the camera: opened, and the facing state (1 front, 0 back). */
    public interface StateCallback {
        /**
         * Called after the camera is open, including when it was already open before the call.
         */
        void onCameraOpened();

        void onStateChanged(int state);
    }

    /**
     * Run on a new background thread each time startPreview succeeds.
     */
    public interface PreviewCallback {
        void onPreview();
    }

    /**
     * Called once per focus request: when autofocus ends, or at once if no camera is open or
     * focusing throws.
     */
    public interface FocusCallback {
        void onFocusFinished();
    }

    /**
     * Receives the recording's file path and thumbnail, or a null path and null thumbnail when the
     * file was deleted or no recording was running.
     */
    public interface PhotoCallback {
        void onRecordSaved(String filePath, Bitmap thumbnail);
    }

    /**
     * Zoom type codes for zoom: ZOOM_CAPTURE divides the distance by 40 per step, and any other
     * type divides it by 4.
     */
    public static final int ZOOM_RECORDING = 144;
    public static final int ZOOM_CAPTURE = 145;

    public Camera camera;
    /**
     * Passed to Camera.open as an index; prepare replaces it with a real index from the device's
     * camera list.
     */
    public int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    public PreviewCallback previewCallback;
    public int maxPreviewSide;
    public int minPreviewSide;
    /**
     * The preview size set on the camera is also used as the recording's video size; if the camera
     * rejects it, startPreview logs the failure and returns without its callbacks.
     */
    public int previewWidth = 640;
    public int previewHeight = 480;
    /**
     * Video bit rate in bits per second for MediaRecorder: 1600 * 1000 is 1.6 Mbit/s.
     */
    public int quality = 1600 * 1000;
    /**
     * Folder for recordings; when it is null, the application's cache directory is used.
     */
    public String videoSavePath;
    public ErrorListener errorListener;
    public Context context;
    public View orientationView;
    public SurfaceHolder holder;
    /**
     * Current zoom index, clamped to 0..getMaxZoom() by zoom; releasing or switching the camera
     * does not reset it.
     */
    public int zoomLevel;
    /**
     * Created lazily by getRecorder and kept for the manager's life; releaseCamera releases its
     * MediaRecorder but keeps the object.
     */
    private Recorder recorder;

    public static synchronized CameraManager getInstance() {
        if (instance == null) {
            instance = new CameraManager();
        }
        return instance;
    }

    /** Chooses the front camera when there is one. */
    public void prepare() {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Starts from CAMERA_FACING_BACK and takes the first camera whose facing is front; with no
        // front camera, cameraId stays CAMERA_FACING_BACK.
        cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
    }

    public void bindContext(Context context) {
        this.context = context;
    }

    /**
     * Clears the context only if it is the one bound, so an earlier screen unbinding does not undo
     * a later screen's binding.
     */
    public void unbindContext(Context context) {
        if (this.context == context) {
            this.context = null;
        }
    }

    public void bindOrientationView(View view) {
        this.orientationView = view;
    }

    public void setVideoSavePath(String path) {
        this.videoSavePath = path;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public synchronized boolean isCameraOpened() {
        return camera != null;
    }

    public synchronized void initCamera(StateCallback callback) {
        // An already open camera is kept, so calling again only repeats the callbacks.
        if (camera == null) {
            try {
                camera = Camera.open(cameraId);
            } catch (Throwable e) {
                Log.exception(e);
                if (errorListener != null) {
                    errorListener.onError();
                }
                return;
            }
        }
        // The facing is reported first (1 front, 0 back), then the opening.
        callback.onStateChanged(isFront() ? 1 : 0);
        callback.onCameraOpened();
    }

    private boolean isFront() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public synchronized void switchCamera(StateCallback callback) {
        int count = Camera.getNumberOfCameras();
        // With fewer than two cameras nothing is reopened; the callback only hears the current
        // facing, and onCameraOpened is not called.
        if (count < 2) {
            callback.onStateChanged(isFront() ? 1 : 0);
            return;
        }
        // The current camera must be released before another is opened; releasing also ends any
        // recording.
        releaseCamera();
        // Cycles through camera indices: with 2 cameras, index 1 becomes (1 + 1) % 2 = 0.
        cameraId = (cameraId + 1) % count;
        initCamera(callback);
    }

    public synchronized void startPreview(SurfaceHolder holder, float screenRatio, PreviewStartCallback callback) {
        if (camera == null) {
            return;
        }
        this.holder = holder;
        // Any failure in this block is only logged, and neither callback runs.
        try {
            Camera.Parameters p = camera.getParameters();
            p.setPreviewSize(previewWidth, previewHeight);
            camera.setParameters(p);
            camera.setPreviewDisplay(holder);
            // Fixed 90-degree rotation for a portrait display.
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (Throwable e) {
            Log.exception(e);
            return;
        }
        if (callback != null) {
            callback.onCameraReady();
        }
        if (previewCallback != null) {
            // Copied into a local, so the thread uses the callback set at this moment.
            final PreviewCallback pc = previewCallback;
            new Thread() {
                @Override
                public void run() {
                    pc.onPreview();
                }
            }.start();
        }
    }

    public synchronized void stopPreview() {
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.setPreviewDisplay(null);
            } catch (Throwable e) {
                Log.exception(e);
            }
        }
    }

    public synchronized void releaseCamera() {
        // Recording is stopped first because MediaRecorder is holding the unlocked camera.
        if (recorder != null) {
            recorder.release();
        }
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Throwable e) {
                Log.exception(e);
            }
            camera.release();
            // Setting the field to null marks the camera closed for isCameraOpened and for every
            // null check.
            camera = null;
        }
    }

    /** Zooms by a pinch or drag distance: one zoom step per 40 px while capturing (145), per 1/10 of it while recording (144). */
    public synchronized void zoom(float distance, int type) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters p = camera.getParameters();
            if (!p.isZoomSupported()) {
                return;
            }
            // Example: a distance of 130 gives a step of 3 for ZOOM_CAPTURE and 32 for any other
            // type; negative distances zoom out, and the cast truncates toward zero, so a capture
            // drag under 40 px does nothing.
            int step = type == ZOOM_CAPTURE ? (int) (distance / 40) : (int) (distance / 4);
            // With getMaxZoom() 30 and zoomLevel 28, a step of 3 is clamped to 30.
            zoomLevel = Math.max(0, Math.min(p.getMaxZoom(), zoomLevel + step));
            p.setZoom(zoomLevel);
            camera.setParameters(p);
        } catch (Throwable e) {
            Log.exception(e);
        }
    }

    public synchronized void setFlashMode(JCameraView.FlashMode mode, StateCallback callback) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters p = camera.getParameters();
            String value;
            switch (mode) {
                case ON: value = Camera.Parameters.FLASH_MODE_ON; break;
                case AUTO: value = Camera.Parameters.FLASH_MODE_AUTO; break;
                case TORCH: value = Camera.Parameters.FLASH_MODE_TORCH; break;
                default: value = Camera.Parameters.FLASH_MODE_OFF; break;
            }
            // A mode the device does not list, or a device with no flash (a null list), leaves the
            // parameters untouched.
            List<String> supported = p.getSupportedFlashModes();
            if (supported != null && supported.contains(value)) {
                p.setFlashMode(value);
                camera.setParameters(p);
            }
        } catch (Throwable e) {
            Log.exception(e);
        }
    }

    /** Focuses on a view point (the view is the screen's width); the callback runs when focusing ends. */
    public synchronized void focus(Context context, float x, float y, final FocusCallback callback) {
        if (camera == null) {
            callback.onFocusFinished();
            return;
        }
        try {
            Camera.Parameters p = camera.getParameters();
            // Focus areas are set only when the device supports at least one; otherwise only
            // autofocus runs.
            if (p.getMaxNumFocusAreas() > 0) {
                int width = context.getResources().getDisplayMetrics().widthPixels;
                int height = context.getResources().getDisplayMetrics().heightPixels;
                // Maps screen pixels to the camera's -1000..1000 focus space: on a 1080 px wide
                // screen, x = 540 gives 540 / 1080 * 2000 - 1000 = 0, the center.
                int cx = (int) (x / width * 2000 - 1000);
                int cy = (int) (y / height * 2000 - 1000);
                // A square 200 units wide around the point, clamped to the allowed range, so it
                // shrinks near an edge: cx = 950 gives left 850 and right 1000.
                Rect rect = new Rect(clamp(cx - 100), clamp(cy - 100), clamp(cx + 100), clamp(cy + 100));
                List<Camera.Area> areas = new ArrayList<>();
                // Weight 800 on the area weight scale of 1..1000.
                areas.add(new Camera.Area(rect, 800));
                p.setFocusAreas(areas);
                camera.setParameters(p);
            }
            // Cancelling first stops any autofocus still running before the new one starts.
            camera.cancelAutoFocus();
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera cam) {
                    callback.onFocusFinished();
                }
            });
        } catch (Throwable e) {
            // The callback still runs on failure, so a failed request still ends.
            Log.exception(e);
            callback.onFocusFinished();
        }
    }

    private static int clamp(int v) {
        return Math.max(-1000, Math.min(1000, v));
    }

    /** Starts recording the preview into a new mp4 under the video save path. */
    public synchronized void setPreviewSurface(Surface surface) {
        // getRecorder returns the single shared Recorder whatever context is passed.
        getRecorder(context).start(surface);
    }

    public synchronized Recorder getRecorder(Context context) {
        if (recorder == null) {
            recorder = new Recorder();
        }
        return recorder;
    }

    /** The MediaRecorder of the current recording. */
    public class Recorder {
        public MediaRecorder mediaRecorder;
        /**
         * Path of the running recording; null when none is running.
         */
        public String filePath;

        void start(Surface surface) {
            if (camera == null) {
                return;
            }
            try {
                File dir = new File(videoSavePath != null ? videoSavePath
                        : com.ralreno.oncon.application.MyApplication.getInstance().getCacheDir().getPath());
                dir.mkdirs();
                // Each start makes a new file named after the current millisecond time.
                filePath = new File(dir, "video_" + System.currentTimeMillis() + ".mp4").getPath();
                // The camera must be unlocked before MediaRecorder can take it; release locks it
                // again.
                camera.unlock();
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setCamera(camera);
                // MediaRecorder needs this order: sources, then output format, then encoders, size
                // and bit rate, then output file, then prepare and start.
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setVideoSize(previewWidth, previewHeight);
                mediaRecorder.setVideoEncodingBitRate(quality);
                // Rotates the saved video to match the portrait preview: 270 for the front camera,
                // 90 for the back.
                mediaRecorder.setOrientationHint(isFront() ? 270 : 90);
                mediaRecorder.setPreviewDisplay(surface);
                mediaRecorder.setOutputFile(filePath);
                mediaRecorder.prepare();
                mediaRecorder.start();
            } catch (Throwable e) {
                Log.exception(e);
                release();
                if (errorListener != null) {
                    errorListener.AudioPermissionError();
                }
            }
        }

        /** Stops the recording and hands over its file and first-frame thumbnail. */
        public void stopRecord(boolean isShort, boolean deleteFile, PhotoCallback callback) {
            // The path is kept before release, which clears filePath.
            String path = filePath;
            release();
            Bitmap thumbnail = null;
            // With no recording running the path is null, so the callback gets a null path and no
            // thumbnail.
            if (path != null) {
                if (deleteFile) {
                    new File(path).delete();
                    path = null;
                } else {
                    // The thumbnail is read from the finished file, so it has to come after
                    // release has stopped the recorder.
                    thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                }
            }
            if (callback != null) {
                callback.onRecordSaved(path, thumbnail);
            }
        }

        void release() {
            if (mediaRecorder != null) {
                try {
                    // stop throws when nothing was recorded; that is logged, and the recorder is
                    // still released and the camera locked again.
                    mediaRecorder.stop();
                } catch (Throwable e) {
                    Log.exception(e);
                }
                mediaRecorder.release();
                mediaRecorder = null;
                if (camera != null) {
                    try {
                        // Gives the camera back to this process after MediaRecorder has used it.
                        camera.lock();
                    } catch (Throwable e) {
                        Log.exception(e);
                    }
                }
            }
            filePath = null;
        }
    }
}
