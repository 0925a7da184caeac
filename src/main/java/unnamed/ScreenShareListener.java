package unnamed;

import android.media.projection.MediaProjection;

/** Told when screen sharing gets its MediaProjection (null when it stops). */
public interface ScreenShareListener {
    void onMediaProjection(MediaProjection projection);
}
