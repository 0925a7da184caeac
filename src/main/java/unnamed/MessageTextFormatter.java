package unnamed;

import com.ralreno.oncon.api.SIXmppGroupInfo;

/**
 * 群消息文字规则
 */
public class MessageTextFormatter {

    /**
     * Only an owner of the group may @ all members.
     */
    public static boolean canAtAll(SIXmppGroupInfo group) {
        if (group == null || group.owners == null) {
            return false;
        }
        return group.owners.contains(UserSession.getInstance().getNumber());
    }
}
