/*
 * Adds no logic of its own; it forwards to StartupInitializer.init(true).
 */
package unnamed;

/**
 * 重新取与账号、语言有关的启动配置.
 */
public class DataRefresher {

    public static void refreshAll() {
        StartupInitializer.init(true);
    }
}
