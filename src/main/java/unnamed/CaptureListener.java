package unnamed;

/** Events of the capture button: recording start, progress and end, cancel, zoom drag, no audio permission. */
public interface CaptureListener {
    void onRecordStart();

    void onRecordProgress(long duration);

    void onRecordEnd(long duration);

    void onCaptureCancel();

    void onZoom(float zoom);

    void onAudioPermissionDenied();
}
