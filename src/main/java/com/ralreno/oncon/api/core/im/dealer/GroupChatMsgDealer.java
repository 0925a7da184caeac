/*
 * Handles incoming group-chat IM messages and ignores any other Smack message type. Echoes of the
 * user's own messages update local send state: a pending recall is completed, a stored message
 * gets its server time and arrival status, and an unknown one is stored as sent. Feedback-marker
 * bodies are dropped without an answer. Other messages are deduplicated by id before handleMessage
 * processes them.
 */
package com.ralreno.oncon.api.core.im.dealer;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.SourceType;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.MsgSender;

import org.jivesoftware.smack.packet.Message;

/**
 * 群组消息<字符串消息，普通消息>处理类，注意，这里只处理IM消息，扩展消息在ExtMsgDealer
 */
public class GroupChatMsgDealer extends ChatMsgDealer {

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleGroupMessage(Message message) {

        String username = ConnectionManager.getInstance().getUsername();
        String threadId = message.getFrom().toString().split("@")[0];

        if (message.getType() == Message.Type.groupchat) { // 群组消息，区分单聊消息类型
            final SIXmppMessage slMessage = OnconIMMessage.createSIXmppMessageBySmackMessage(message,
                    SourceType.RECEIVE_MESSAGE, true);

            // A message that cannot be converted is acknowledged and dropped.
            if (slMessage == null) {
                sendFeedbackMessage(message);
                return;
            }

            if (slMessage.from.equals(username)) { // 自己发送消息，更新状态

                // If this stanza id is pending recall, the echo completes the recall, and nothing
                // is stored.
                if (MsgSender.getInstance().repealMessageHashMap.containsKey(message.getStanzaId())) {

                    // 撤回消息成功
                    MsgSender.getInstance().repealSuccess(threadId, message);

                    // 发送APP已读回执
                    sendReadMessage(threadId, slMessage.id, true);
                    return;
                }

                if (IMDataDB.getInstance().queryMessageOfThreadById(threadId, slMessage.id) != null) { // 消息已经入库

                    long msgTime = OnconIMMessage.getMessageSendTime(message);
                    // A send time of 0 leaves the converted message's time unchanged.
                    if (msgTime != 0) {
                        slMessage.time  = msgTime;
                        IMDataDB.getInstance().updateMessageSendTime(threadId, message.getStanzaId(), slMessage.time);
                    }

                    // 发送APP已读回执
                    sendReadMessage(threadId, slMessage.id, true);

                    // 更新消息状态
                    arrivedSuccess(threadId, message);
                    return;
                }

                // 消息不存在，重新入库，显示消息
                slMessage.sourceType = SourceType.SEND_MESSAGE;
                slMessage.status = SIXmppMessage.SendStatus.STATUS_ARRIVED;

                // No return follows this branch, so control goes on to the marker and duplicate
                // checks below. If handleMessage stored the message, the id lookup below finds it
                // and the path ends with feedback.
                handleMessage(message, slMessage, true, false);

                // 发送APP已读回执
                sendReadMessage(threadId, slMessage.id, true);

            }

            // 服务器回执消息，不处理
            String extMsg = OnconIMMessage.getMsgBody(message);
            // Marker bodies return without feedback, so the markers themselves are never
            // acknowledged.
            if (extMsg.trim().equals("server_feedback_msg@@@ralreno-oncon@@@v1.0")) {
                // 回执处理不要回执
                return;
            }

            // 客户端回执消息，不处理
            if (extMsg.trim().equals("server_feedback_client_msg@@@ralreno-oncon@@@v1.0")) {
                return;
            }

            // 根据id进行过重
            SIXmppMessage temp = IMDataDB.getInstance().queryMessageOfThreadById(threadId, slMessage.id);
            // A message whose id is already stored is acknowledged again but not processed a
            // second time.
            if (temp != null) { // 消息已经存在，可能已读闪退，重启重复接收
                sendFeedbackMessage(message);
                return;
            }

            handleMessage(message, slMessage, true, true); // 消息处理
        }
    }

}
