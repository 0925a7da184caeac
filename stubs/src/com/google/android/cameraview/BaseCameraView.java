// Stand-in for the Google CameraView fork (com.google.android.cameraview.BaseCameraView) of the QR
// scanner library, which no Maven registry here serves. No camera device is driven: the view keeps
// the zoom (0..1) the scanner's zoom gestures set.
package com.google.android.cameraview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BaseCameraView extends FrameLayout {
    private float zoom;

    public BaseCameraView(Context context) {
        super(context);
    }

    public BaseCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZoom(float zoom) {
        this.zoom = Math.max(0f, Math.min(1f, zoom));
    }

    public float getZoom() {
        return zoom;
    }
}
