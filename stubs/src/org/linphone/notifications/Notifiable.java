// Stand-in for linphone-android's org.linphone.notifications.Notifiable: a notification id holder.
package org.linphone.notifications;

public class Notifiable {
    private final int notificationId;

    public Notifiable(int notificationId) {
        this.notificationId = notificationId;
    }

    public int getNotificationId() {
        return notificationId;
    }
}
