package unnamed;

import android.graphics.Bitmap;

/** Results of the camera view: a photo, a recorded video (path, thumbnail, duration in ms), or quit. */
public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame, long duration);

    void quit();
}
