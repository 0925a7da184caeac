/*
 * Process-wide singleton that checks whether notifications are allowed; it keeps the application
 * context of the first caller and ignores contexts passed later.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/** Whether the user lets the app show notifications. */
public class NotificationHelper {

    private static NotificationHelper instance;
    private final Context context;

    private NotificationHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    public boolean isNotificationEnabled() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return false;
        }
        // Below API 24 areNotificationsEnabled is unavailable, so those versions report enabled; a
        // missing notification service reports disabled.
        return Build.VERSION.SDK_INT < 24 || nm.areNotificationsEnabled();
    }
}
