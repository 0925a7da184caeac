package unnamed;

import com.ralreno.oncon.api.core.im.core.OnconIMMessage;

/**
 * 特殊文字消息：会议邀请、网络电话和视频会议记录
 */
public class SpecialMessageUtil {

    /**
     * A conference invite: an extension message of type 48 (conference).
     */
    public static boolean isConfInviteMessage(String text) {
        return text != null && text.startsWith(OnconIMMessage.EXT_PREFIX)
                && "48".equals(OnconIMMessage.parseExtMsg(text).get("type"));
    }

    /**
     * Text that stands for a call or conference record rather than typed text.
     */
    public static boolean isSpecial(String text) {
        return MessageLayoutUtil.SIP_MSG_TEXT.equals(text) || MessageLayoutUtil.SIP_MSG_TEXT_ALT.equals(text)
                || MessageTextUtil.isVideoConfMessage(text) || isConfInviteMessage(text);
    }
}
