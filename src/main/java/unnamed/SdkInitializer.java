/*
 * Registers the screen and Home-key receiver, then initializes the third-party manager, both with
 * the given context.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.receiver.ScreenOrHomeReceiver;

/**
 * 进程启动时的初始化: 屏幕/Home 键监听, 第三方平台配置.
 */
public class SdkInitializer {

    public static void init(Context context) {
        ScreenOrHomeReceiver.register(context);
        ThirdPartyManager.getInstance().init(context);
    }
}
