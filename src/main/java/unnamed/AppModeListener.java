/*
 * Three callbacks a listener receives: app start, entering foreground and entering background.
 */
package unnamed;

/**
 * 应用前后台切换监听 (注册名 "LISTENER_AppMode").
 */
public interface AppModeListener {
    void onAppStart();

    void enterForeground();

    void enterBackground();
}
