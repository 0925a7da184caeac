package unnamed;

import android.graphics.Rect;

/**
 * Recomputes the luminance plane of an NV21 frame pixel by pixel from its colour; the chroma is
 * kept. With a rect only the pixels inside it change.
 */
public abstract class PixelGrayScale implements GrayScaleProcessor {

    protected abstract int gray(int y, int r, int g, int b);

    @Override
    public byte[] process(byte[] data, int width, int height) {
        return process(data, width, height, new Rect(0, 0, width, height));
    }

    @Override
    public byte[] process(byte[] data, int width, int height, Rect rect) {
        if (data == null) {
            return new byte[0];
        }
        byte[] out = data.clone();
        int frame = width * height;
        int top = Math.max(0, rect.top), bottom = Math.min(height, rect.bottom);
        int left = Math.max(0, rect.left), right = Math.min(width, rect.right);
        for (int j = top; j < bottom; j++) {
            for (int i = left; i < right; i++) {
                int y = data[j * width + i] & 0xff;
                int uv = frame + (j >> 1) * width + (i & ~1);
                int v = uv + 1 < data.length ? (data[uv] & 0xff) - 128 : 0;
                int u = uv + 1 < data.length ? (data[uv + 1] & 0xff) - 128 : 0;
                int r = clamp(y + (int) (1.402f * v));
                int g = clamp(y - (int) (0.344f * u + 0.714f * v));
                int b = clamp(y + (int) (1.772f * u));
                out[j * width + i] = (byte) clamp(gray(y, r, g, b));
            }
        }
        return out;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(255, value);
    }
}
