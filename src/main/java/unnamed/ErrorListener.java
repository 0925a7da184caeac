package unnamed;

/** Camera errors: the camera could not be used, or audio recording is not permitted. */
public interface ErrorListener {
    void onError();

    void AudioPermissionError();
}
