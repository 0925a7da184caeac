package unnamed;

import android.text.TextUtils;

/** A friend-circle notice body is "valid" (shown as plain text) when it has text and no extension record. */
public class TextValidator {

    public static boolean isValid(String text) {
        return !TextUtils.isEmpty(text) && !text.startsWith("m1_extend_msg@@@");
    }
}
