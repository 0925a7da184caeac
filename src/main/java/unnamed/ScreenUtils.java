/*
 * Reads the system status bar and navigation bar heights in pixels from the platform's dimension
 * resources, by name.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

/**
 * 屏幕尺寸工具：状态栏和导航栏高度
 */
public class ScreenUtils {

    public static int getStatusBarHeight(Context context) {
        return getDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getDimension(context, "navigation_bar_height");
    }

    private static int getDimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        // An identifier of 0 means the platform defines no such dimension, and the height is then
        // reported as 0.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
