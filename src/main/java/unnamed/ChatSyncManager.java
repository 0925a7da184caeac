/*
 * Resets chat state before entry: login drops any existing IM data, and guest entry sets the
 * session's login type to "2".
 */
package unnamed;

/**
 * 登录前准备聊天数据: 登录时丢掉上一账号留下的 IM 数据; 游客进入时把会话标成游客 (登录类型 "2").
 */
public class ChatSyncManager {

    public static void prepareForLogin() {
        if (ImData.hasInstance()) {
            ImData.getInstance().release();
        }
    }

    public static void prepareForGuest() {
        UserSession.getInstance().setLoginType("2");
    }
}
