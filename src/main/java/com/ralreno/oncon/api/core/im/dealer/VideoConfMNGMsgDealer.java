/*
 * Stores a video conference notice in the group's or operator's thread and sends a client receipt.
 * Only an invite is flagged and counted as new.
 */
package com.ralreno.oncon.api.core.im.dealer;

import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;

import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;

/**
 * Video conference notices (ext type 22, key opt: "0" invite, others state changes). Stored in the
 * group's thread (groupid) or the operator's; an invite counts as new.
 */
public class VideoConfMNGMsgDealer extends BaseMsgDealer {

    public void handleVideoConfMessage(Message message, HashMap<String, String> map) {
        SIXmppMessage msg = OnconIMMessage.createSIXmppMessageBySmackMessage(message, SIXmppMessage.SourceType.RECEIVE_MESSAGE);
        if (msg == null) {
            sendFeedbackMessage(message);
            return;
        }
        String groupId = map.get("groupid");
        String operator = map.get("operator");
        SIXmppThreadInfo.Type type = TextUtils.isEmpty(groupId) ? SIXmppThreadInfo.Type.P2P : SIXmppThreadInfo.Type.GROUP;
        // Example: no groupid with operator u3 gives thread u3, P2P; with both empty, the stanza
        // sender is used.
        String thread = !TextUtils.isEmpty(groupId) ? groupId : (TextUtils.isEmpty(operator) ? msg.from : operator);
        if (!TextUtils.isEmpty(operator)) {
            msg.from = operator;
        }
        // The invite flag drives both setNewMsgFlag and the notice argument, so other notices are
        // stored with the new flag cleared.
        boolean invite = "0".equals(map.get("opt"));
        if (invite) {
            setNewMsgFlag(msg);
        }
        handleReceivedMessage(thread, thread, msg, message, invite, type, true);
    }
}
