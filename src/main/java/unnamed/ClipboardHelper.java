/*
 * Puts text on the system clipboard as a plain-text clip labelled "text". Null text becomes an
 * empty clip, and nothing happens when no clipboard service is returned.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 复制文字到剪贴板
 */
public class ClipboardHelper {

    public static void copy(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        }
    }
}
