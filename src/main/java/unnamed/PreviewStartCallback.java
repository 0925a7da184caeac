package unnamed;

/** Told once the camera preview runs. */
public interface PreviewStartCallback {
    void onCameraReady();
}
