/*
 * Converts BlendModeHolder values to the platform's blend types. toBlendMode looks up the
 * BlendMode constant with the same name, so it needs API 29 and throws IllegalArgumentException
 * for a name BlendMode lacks. toPorterDuffMode maps each listed case by hand and returns null for
 * every other value, so callers must handle null.
 */
package unnamed;

import android.graphics.BlendMode;
import android.graphics.PorterDuff;

/** BlendModeHolder to the platform's BlendMode (API 29+) or PorterDuff.Mode (null where none matches). */
public final class BlendModeMapper {

    public static BlendMode toBlendMode(BlendModeHolder mode) {
        return BlendMode.valueOf(mode.name());
    }

    public static PorterDuff.Mode toPorterDuffMode(BlendModeHolder mode) {
        switch (mode) {
            case CLEAR: return PorterDuff.Mode.CLEAR;
            case SRC: return PorterDuff.Mode.SRC;
            case DST: return PorterDuff.Mode.DST;
            case SRC_OVER: return PorterDuff.Mode.SRC_OVER;
            case DST_OVER: return PorterDuff.Mode.DST_OVER;
            case SRC_IN: return PorterDuff.Mode.SRC_IN;
            case DST_IN: return PorterDuff.Mode.DST_IN;
            case SRC_OUT: return PorterDuff.Mode.SRC_OUT;
            case DST_OUT: return PorterDuff.Mode.DST_OUT;
            case SRC_ATOP: return PorterDuff.Mode.SRC_ATOP;
            case DST_ATOP: return PorterDuff.Mode.DST_ATOP;
            case XOR: return PorterDuff.Mode.XOR;
            // The names differ between the two enums: PLUS becomes PorterDuff ADD and MODULATE
            // becomes MULTIPLY.
            case PLUS: return PorterDuff.Mode.ADD;
            case MODULATE: return PorterDuff.Mode.MULTIPLY;
            case SCREEN: return PorterDuff.Mode.SCREEN;
            case OVERLAY: return PorterDuff.Mode.OVERLAY;
            case DARKEN: return PorterDuff.Mode.DARKEN;
            case LIGHTEN: return PorterDuff.Mode.LIGHTEN;
            default: return null;
        }
    }
}
