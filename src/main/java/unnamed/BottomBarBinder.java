/*
 * Carries bottom-bar navigation from one intent to the next. selectedBar is taken from an extra
 * or, failing that, from the intent data's query parameter of the same name. openUrl is taken only
 * from an extra. A null intent on either side means nothing is copied.
 */
package unnamed;

import android.content.Intent;

/**
 * 底部导航栏: 把选中的 tab 和要打开的地址从一个 Intent 带到下一个.
 */
public class BottomBarBinder {
    public static final String EXTRA_SELECTED_BAR = "selectedBar";
    public static final String EXTRA_OPEN_URL = "openUrl";

    public static void copyExtras(Intent from, Intent to) {
        if (from == null || to == null) {
            return;
        }
        if (from.hasExtra(EXTRA_SELECTED_BAR)) {
            // An explicit extra wins over the data URI's query parameter.
            to.putExtra(EXTRA_SELECTED_BAR, from.getStringExtra(EXTRA_SELECTED_BAR));
        } else if (from.getData() != null && from.getData().getQueryParameter(EXTRA_SELECTED_BAR) != null) {
            to.putExtra(EXTRA_SELECTED_BAR, from.getData().getQueryParameter(EXTRA_SELECTED_BAR));
        }
        if (from.hasExtra(EXTRA_OPEN_URL)) {
            to.putExtra(EXTRA_OPEN_URL, from.getStringExtra(EXTRA_OPEN_URL));
        }
    }
}
