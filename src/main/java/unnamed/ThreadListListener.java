package unnamed;

/**
 * 会话列表的变化通知。每个方法默认什么也不做，实现者只覆盖关心的事件。
 */
public interface ThreadListListener {

    default void onThreadUpdated(String threadId) {
    }

    default void onThreadAdded(String threadId) {
    }

    default void onThreadRemoved(String threadId) {
    }

    default void onThreadMessageChanged(String chatId, String messageId) {
    }

    default void onThreadGroupChanged(String chatId, String groupId) {
    }

    default void onTopChanged(String type) {
    }

    default void onMessageStateChanged(String chatId, String messageId) {
    }

    default void onClearThread(String threadId) {
    }

    default void onDataReset() {
    }

    default void onDataInvalidated() {
    }

    default void onRefreshFlag(boolean flag) {
    }
}
