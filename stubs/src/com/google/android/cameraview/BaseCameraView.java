// Stand-in for the Google CameraView fork (com.google.android.cameraview.BaseCameraView) of the QR
// scanner library, which no Maven registry here serves; a camera device stand-in. No camera is
// driven: the view keeps the zoom (0..1) the scanner's zoom gestures set, and hands each preview
// frame that the camera side gives it (onFrame; here whoever stands in for the device calls it) to
// the preview callback.
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BaseCameraView extends FrameLayout {
    private float zoom;
    private PreviewCallback previewCallback;

    /** Receives the camera's preview frames. */
    public interface PreviewCallback {
        void onPreviewFrame(Bitmap frame);
    }

    public BaseCameraView(Context context) {
        this(context, null);
    }

    /** Shows black, as a camera with nothing in view. */
    public BaseCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF000000);
    }

    public void setZoom(float zoom) {
        this.zoom = Math.max(0f, Math.min(1f, zoom));
    }

    public float getZoom() {
        return zoom;
    }

    public void setPreviewCallback(PreviewCallback callback) {
        previewCallback = callback;
    }

    /** One preview frame from the camera. */
    public void onFrame(Bitmap frame) {
        if (previewCallback != null) {
            previewCallback.onPreviewFrame(frame);
        }
    }
}
