package com.ralreno.oncon.api.core.im.dealer;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.manager.UserFriendManager;

import org.jivesoftware.smack.packet.Message;

/** Friend requests (195) and accepted friends (196): stored in the peer's thread, then told to the friend listeners. */
public class UserFriendMsgDealer extends BaseMsgDealer {

    public void handleMessage(String thread, SIXmppMessage msg, Message packet, SIXmppThreadInfo.Type type) {
        setNewMsgFlag(msg);
        handleReceivedMessage(thread, thread, msg, packet, true, type, true);
        if (SIXmppMessage.ContentType.Type_195 == msg.contentType) {
            UserFriendManager.notifyUserFriendAuth(msg);
        } else {
            UserFriendManager.notifyUserFriendJoin(msg);
        }
    }
}
