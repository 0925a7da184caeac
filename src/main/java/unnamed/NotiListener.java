package unnamed;

/**
 * Listener of the app-center notices kept in MyApplication's listener lists ("LISTENER_APP_NOTI",
 * "LISTENER_SYNC_COMPANYLIST") and of the local broadcasts an OnNotiReceiver forwards. Every
 * callback has an empty default, so an implementer overrides only the ones it needs.
 */
public interface NotiListener {
    /** A local broadcast arrived; action is its Intent action. */
    default void finishNoti(String action) {
    }

    /** An app pushed a notice: data is its body, e.g. {"num":3}. */
    default void onAppNotiReceived(String appId, String data) {
    }

    /** The stored notice count of an app changed (read or cleared). */
    default void onAppNotiChanged(String appId) {
    }

    /** All notice counts should be read again. */
    default void onNotiRefreshRequested() {
    }

    /** The stored app list changed. */
    default void onAppListChanged() {
    }

    /** onAppNotiChanged under the name AppCenterFragment3 uses. */
    default void onNotiEvent(String appId) {
    }

    /** onAppNotiReceived under the name AppCenterFragment3 uses. */
    default void onNotiUpdate(String appId, String data) {
    }

    /** onAppListChanged under the name AppCenterFragment3 uses. */
    default void onSyncFinished() {
    }

    /** Tells a listener about an app notice, under both callback names. */
    static void notifyAppNoti(NotiListener l, String appId, String data) {
        l.onAppNotiReceived(appId, data);
        l.onNotiUpdate(appId, data);
    }

    static void notifyAppNotiChanged(NotiListener l, String appId) {
        l.onAppNotiChanged(appId);
        l.onNotiEvent(appId);
    }

    static void notifyAppListChanged(NotiListener l) {
        l.onAppListChanged();
        l.onSyncFinished();
    }
}
