/*
 * Clears the stored session id and token, saves the session, and then marks the app as logged out
 * in settings.
 */
package unnamed;

import com.ralreno.oncon.application.MyApplication;

/**
 * 服务器登出成功后: 丢掉会话号和令牌, 标记未登录.
 */
public class SessionCleanup {

    public static void cleanup() {
        UserSession session = UserSession.getInstance();
        session.setSessionId("");
        session.setToken("");
        session.saveSession();
        MyApplication.getInstance().settings.setLogined(Boolean.FALSE);
    }
}
