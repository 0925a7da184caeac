package unnamed;

import android.graphics.Rect;

/**
 * Turns a camera preview frame (NV21) into another grey image of the same layout, to give the
 * decoder a second look at a hard frame.
 */
public interface GrayScaleProcessor {
    byte[] process(byte[] data, int width, int height);

    byte[] process(byte[] data, int width, int height, Rect rect);
}
