/*
 * Thin singleton wrapper that forwards posting, registration checks and unregistration to
 * greenrobot EventBus's default instance, so every caller shares one bus.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;

/**
 * 应用内事件总线（EventBus 的默认实例）
 */
public class AppEventBus {

    private static final AppEventBus instance = new AppEventBus();

    public static AppEventBus getDefault() {
        return instance;
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public boolean isRegistered(Object subscriber) {
        return EventBus.getDefault().isRegistered(subscriber);
    }

    /**
     * Registers the subscriber's @Subscribe methods; the event type names what it listens to.
     */
    public void register(Object subscriber, Class<?> eventType) {
        // greenrobot EventBus throws if a subscriber registers twice, so this check turns a
        // repeated register call into a no-op.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }
}
