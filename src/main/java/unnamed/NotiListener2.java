package unnamed;

/**
 * Friend-circle notice listener ("LISTENER_FC_NOTI"). Implementers use two name pairs
 * (onNotiEvent/onSummaryRequested and onEvent/onRefresh); a notice is delivered to both through
 * notifyEvent / notifyRefresh.
 */
public interface NotiListener2 {
    default void onNotiEvent(NotiEvent event) {
    }

    default void onSummaryRequested() {
    }

    default void onEvent(NotiEvent event) {
    }

    default void onRefresh() {
    }

    static void notifyEvent(NotiListener2 listener, NotiEvent event) {
        listener.onNotiEvent(event);
        listener.onEvent(event);
    }

    static void notifyRefresh(NotiListener2 listener) {
        listener.onSummaryRequested();
        listener.onRefresh();
    }
}
