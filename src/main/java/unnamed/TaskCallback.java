/*
 * Contract for receiving playback state, position and URL changes.
 */
package unnamed;

public interface TaskCallback {
    void onPlay();

    void onPause();

    void onStop();

    void onPositionChanged(long position);

    void onUrlChanged(String uri);
}
