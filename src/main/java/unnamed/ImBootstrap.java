/*
 * Initializes the IM network info with the application context, but only while that info still has
 * no context.
 */
package unnamed;

import com.ralreno.oncon.api.core.im.core.UserNetInfo;
import com.ralreno.oncon.application.MyApplication;

/**
 * IM 底层准备: 登出清理前确保 IM 用的网络信息已初始化.
 */
public class ImBootstrap {

    public static void start() {
        if (UserNetInfo.context == null) {
            UserNetInfo.getInstance().init(MyApplication.getInstance());
        }
    }
}
