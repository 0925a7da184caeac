package unnamed;

import com.ralreno.oncon.api.core.im.core.OnconIMMessage;

/**
 * 按消息文字判断消息种类
 */
public class MessageTextUtil {

    /**
     * A video-conference record: an extension message of type 22.
     */
    public static boolean isVideoConfMessage(String text) {
        return text != null && text.startsWith(OnconIMMessage.EXT_PREFIX)
                && "22".equals(OnconIMMessage.parseExtMsg(text).get("type"));
    }

    /**
     * Text holding a web link.
     */
    public static boolean isLinkText(String text) {
        return text != null && MessageLayoutUtil.linkPattern.matcher(text).find();
    }
}
