/*
 * Decides whether a Paint's font can draw a string, and applies a blend mode on any API level. On
 * M and later hasGlyph uses Paint.hasGlyph directly. Below M it compares the string's measured
 * widths, and then its text bounds, with NOT_DEF_SAMPLE and WIDTH_SAMPLE. setBlendMode uses
 * BlendModeMapper to choose between the Q blend-mode API and a PorterDuff xfermode.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class PaintCompat {

    /**
     * Keeps one reusable Rect pair per thread, so bounds checks stop allocating after a thread's
     * first call.
     */
    public static final ThreadLocal<RectPair<Rect, Rect>> rectPool = new ThreadLocal<>();


    public static boolean hasGlyph(@NonNull Paint paint, @NonNull String string) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return paint.hasGlyph(string);
        }


        int length = string.length();
        // A lone whitespace char has no visible glyph to measure, so it is counted as present.
        if (length == 1 && Character.isWhitespace(string.charAt(0))) {
            return true;
        }


        float missingGlyphWidth = paint.measureText(NOT_DEF_SAMPLE);
        float emptyGlyphWidth = paint.measureText(WIDTH_SAMPLE);
        float stringWidth = paint.measureText(string);



        if (stringWidth == 0) {

            return false;
        }


        // Several code points drawn wider than two 'm' glyphs are taken as separate glyphs, not
        // one ligature; with 'm' at 10px, a whole width of 25px returns false.
        if (string.codePointCount(0, string.length()) > 1) {


            if (stringWidth > emptyGlyphWidth * 2) {


                return false;
            }

            float sumWidths = 0;
            for (int i = 0; i < length; ) {
                int codePoint = string.codePointAt(i);



                int end = i + Character.charCount(codePoint);
                sumWidths += paint.measureText(string, i, end);
                i = end;
            }

            // A ligature draws narrower than its parts added up; with parts of 8 and 9 (sum 17), a
            // whole width of 17 returns false and 12 goes on.
            if (stringWidth >= sumWidths) {

                return false;
            }
        }

        if (stringWidth != missingGlyphWidth) {

            return true;
        }



        // A width equal to the sample's cannot decide the case, so the exact bounds of the whole
        // two-char sample and of the string are compared.
        RectPair<Rect, Rect> rects = obtainRectPair();
        paint.getTextBounds(NOT_DEF_SAMPLE, 0, 2, rects.first);
        paint.getTextBounds(string, 0, length, rects.second);
        return !rects.first.equals(rects.second);
    }


    /**
     * Returns false only below Q, when the holder has no PorterDuff equivalent; a null holder
     * clears the mode and returns true.
     */
    public static boolean setBlendMode(@NonNull Paint paint, @Nullable BlendModeHolder blendModeHolder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            paint.setBlendMode(blendModeHolder != null ? BlendModeMapper.toBlendMode(blendModeHolder) : null);
            return true;
        } else {
            boolean isSupported = true;
            if (blendModeHolder != null) {
                PorterDuff.Mode mode = BlendModeMapper.toPorterDuffMode(blendModeHolder);
                paint.setXfermode(mode != null ? new PorterDuffXfermode(mode) : null);
                isSupported = mode != null;
            } else {
                paint.setXfermode(null);
            }
            return isSupported;
        }
    }


    /**
     * The pair is shared with later calls on the same thread, which empty it, so callers must not
     * hold it across another call.
     */
    public static RectPair<Rect, Rect> obtainRectPair() {
        RectPair<Rect, Rect> rect = rectPool.get();
        if (rect == null) {
            rect = new RectPair<>(new Rect(), new Rect());
            rectPool.set(rect);
        } else {
            rect.first.setEmpty();
            rect.second.setEmpty();
        }
        return rect;
    }

	public static final String NOT_DEF_SAMPLE = "\uDB3F\uDFFD";
	public static final String WIDTH_SAMPLE = "m";

}
