package unnamed;

import android.graphics.Bitmap;

import com.google.zxing.RGBLuminanceSource;

/**
 * The luminance of a bitmap's pixels.
 */
public class BitmapSource extends RGBLuminanceSource {
    public BitmapSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight(), pixels(bitmap));
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }
}
