package com.ralreno.oncon.api.core.im.dealer;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.MsgManager;
import com.ralreno.oncon.api.core.im.manager.MsgSender;

import java.util.LinkedHashMap;

import org.jivesoftware.smack.packet.Message;

/**
 * Shared steps of the message dealers: client receipts, read receipts, storing a received
 * message and telling the receive listeners, and server receipts of sent messages.
 */
public class BaseMsgDealer {

    /** Handles a message and acknowledges it. */
    public void handleMsg(Message message) {
        handleMsgNoFeedback(message);
        sendFeedbackMessage(message);
    }

    /** Handles a message without acknowledging it (used for messages fetched over HTTP). */
    public void handleMsgNoFeedback(Message message) {
        SIXmppMessage msg = OnconIMMessage.createSIXmppMessageBySmackMessage(message, SIXmppMessage.SourceType.RECEIVE_MESSAGE);
        if (msg != null) {
            MsgManager.notifyReceiveMessage(msg.from, msg);
        }
    }

    /** Group messages; dealers of group traffic override this. */
    public void handleGroupMessage(Message message) {
        handleMsg(message);
    }

    /** Client receipt: the stanza id goes back with the receipt marker body. */
    public void sendFeedbackMessage(Message message) {
        MsgSender.getInstance().sendAck(message);
    }

    /**
     * Read receipt for message id of thread, sent to the system channel as an extension record
     * (type 25); the server tells the peer and my other devices.
     */
    public void sendReadMessage(String thread, String id, boolean isGroup) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("operator", ConnectionManager.getInstance().getUsername());
        map.put("target", thread);
        map.put("msgid", id);
        map.put("chattype", isGroup ? "1" : "0");
        map.put("optime", String.valueOf(System.currentTimeMillis()));
        MsgSender.getInstance().sendSystem(OnconIMMessage.buildExtMsg("25", map));
    }

    /** A received message starts as new (unread). */
    public void setNewMsgFlag(SIXmppMessage msg) {
        if (msg.sourceType != SIXmppMessage.SourceType.SEND_MESSAGE) {
            msg.newMsgFlag = SIXmppMessage.NewMsgFlag_Y;
        }
    }

    /**
     * Stores a received message in thread and tells the receive listeners. notice false keeps it
     * from counting as new; feedback sends the client receipt.
     */
    public void handleReceivedMessage(String thread, String nickname, SIXmppMessage msg, Message packet, boolean notice,
                                      SIXmppThreadInfo.Type type, boolean feedback) {
        if (!notice) {
            msg.newMsgFlag = SIXmppMessage.NewMsgFlag_N;
        }
        msg.chatType = type;
        if (IMDataDB.getInstance().hasInit()) {
            IMDataDB.getInstance().insertMessage(thread, nickname, msg, type);
        }
        MsgManager.notifyReceiveMessage(thread, msg);
        if (feedback && packet != null) {
            sendFeedbackMessage(packet);
        }
    }

    /** Server receipt of one of my messages in thread. */
    public void arrivedSuccess(String thread, Message packet) {
        OnconIMCore.getInstance().termSendErrThread(packet.getStanzaId(), SIXmppMessage.SendStatus.STATUS_ARRIVED);
        MsgManager.getInstance().arrivedSuccess(thread, packet);
    }
}
