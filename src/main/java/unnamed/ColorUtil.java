/*
 * Reads a colour resource with Context.getColor from API 23 on, and with the older
 * Resources.getColor below that.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

/**
 * 读取颜色资源
 */
public class ColorUtil {

    public static int getColor(Context context, int colorRes) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColor(colorRes);
        }
        return context.getResources().getColor(colorRes);
    }
}
