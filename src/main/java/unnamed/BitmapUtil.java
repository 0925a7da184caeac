/*
 * Static bitmap helpers with no shared state. They cover dp-to-pixel conversion, tinting a
 * drawable, building QR code bitmaps, rasterising drawables and views, choosing a decode sample
 * size, scaling, circular cropping, and saving to a file. Helpers that take a bitmap or drawable
 * return a new bitmap, except toBitmap, which returns a BitmapDrawable's own bitmap.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 位图工具：dp 换算、缩放、圆形裁剪、按下遮罩、截图保存、二维码。
 */
public class BitmapUtil {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel; for example, 3dp at density
        // 1.5 is 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    /**
     * 在 drawable 上叠加 paint 的颜色，返回新的 drawable（按下状态用）
     */
    public static Drawable applyPaint(Drawable drawable, Paint paint) {
        if (drawable == null) {
            return null;
        }
        Bitmap src = toBitmap(drawable);
        if (src == null) {
            return drawable;
        }
        // Paints on a mutable ARGB copy, because toBitmap can return the drawable's own bitmap,
        // which must stay unchanged.
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        Paint p = new Paint(paint);
        // SRC_ATOP tints only where the image already has pixels, so transparent areas stay
        // transparent.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawRect(0, 0, out.getWidth(), out.getHeight(), p);
        return new BitmapDrawable(out);
    }

    /** 文字的二维码 (zxing)，size × size，白底黑码 */
    public static Bitmap qrCode(String text, int size) throws WriterException {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        int[] pixels = new int[m.getWidth() * m.getHeight()];
        for (int i = 0; i < pixels.length; i++) {
            // Each flat index i maps to column i % width and row i / width; with width 200, i =
            // 450 is (50, 2).
            pixels[i] = m.get(i % m.getWidth(), i / m.getWidth()) ? Color.BLACK : Color.WHITE;
        }
        return Bitmap.createBitmap(pixels, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
    }

    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, so each side is clamped to at least 1
        // pixel before the bitmap is created.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(c);
        return b;
    }

    /**
     * 按最短边/最大像素数计算 inSampleSize（2 的幂）
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // lower is the smallest ratio that keeps the pixel count within the limit; upper is how
        // many times minSideLength fits into the shorter side. For 4000x3000 with a limit of
        // 1,000,000, lower = ceil(sqrt(12)) = 4; with no side limit, upper = 128.
        int lower = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upper = minSideLength == -1 ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        int initial;
        // When the two bounds conflict, the pixel limit wins and lower is used.
        if (upper < lower) {
            initial = lower;
        } else if (maxNumOfPixels == -1 && minSideLength == -1) {
            initial = 1;
        } else if (minSideLength == -1) {
            initial = lower;
        } else {
            initial = upper;
        }
        // Results up to 8 round up to a power of two (3 gives 4, 5 gives 8); larger results round
        // up to a multiple of 8 (9 gives 16).
        if (initial <= 8) {
            int size = 1;
            while (size < initial) {
                size <<= 1;
            }
            return size;
        }
        return (initial + 7) / 8 * 8;
    }

    public static Bitmap scaleToSize(Bitmap bm, int size) {
        if (bm == null || size <= 0) {
            return bm;
        }
        // Stretches to a square without keeping the aspect ratio.
        return Bitmap.createScaledBitmap(bm, size, size, true);
    }

    /**
     * 裁成圆形（取中间的正方形）
     */
    public static Bitmap toRound(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, size, size), paint);
        // The oval is drawn first; SRC_IN then keeps the bitmap's pixels only inside it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Takes the centered square; a 300x200 bitmap gives size 200, left 50, top 0.
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return out;
    }

    /**
     * 把 view 当前的样子画成位图
     */
    public static Bitmap fromView(View v) {
        // A view that has not been laid out yet has zero size, so it is drawn into a 1x1 bitmap.
        int w = Math.max(1, v.getWidth());
        int h = Math.max(1, v.getHeight());
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * 按扩展名存成 PNG 或 JPEG，成功返回 true
     */
    public static boolean save(String path, Bitmap bitmap) {
        if (path == null || bitmap == null) {
            return false;
        }
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        // Any path not ending in .png, compared case-insensitively, is saved as JPEG. The quality
        // 90 matters only for JPEG.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(f)) {
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            // Write errors are reported as false instead of being thrown.
            return false;
        }
    }
}
