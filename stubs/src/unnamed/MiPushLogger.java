// Stand-in for the Xiaomi push SDK logger (com.xiaomi.mipush.sdk.Logger; a = setLogger); no
// registry serves the SDK. The logger is kept and gets the stand-in's few log lines.
package unnamed;

import android.content.Context;

public class MiPushLogger {

    private static MiPushLoggerInterface logger;

    /** setLogger */
    public static void a(Context context, MiPushLoggerInterface l) {
        logger = l;
    }

    public static void log(String content) {
        if (logger != null) {
            logger.log(content);
        }
    }
}
