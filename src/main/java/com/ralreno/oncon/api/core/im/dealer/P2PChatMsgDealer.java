/*
 * handleP2PMessage sorts one-to-one stanzas. Server receipts close out my sent or recalled
 * message. Client receipts and empty bodies are dropped. Copies of my own messages from other
 * devices are stored as sent. Ids already in the thread are acknowledged and dropped, and the rest
 * goes to ChatMsgDealer.handleMessage.
 */
package com.ralreno.oncon.api.core.im.dealer;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.MsgSender;

import org.jivesoftware.smack.packet.Message;

/** One-to-one chat messages: server receipts, own copies from other devices, dedup, then ChatMsgDealer. */
public class P2PChatMsgDealer extends ChatMsgDealer {

    public static final String SERVER_FEEDBACK = "server_feedback_msg@@@ralreno-oncon@@@v1.0";
    public static final String CLIENT_FEEDBACK = "server_feedback_client_msg@@@ralreno-oncon@@@v1.0";

    public void handleP2PMessage(Message message) {
        String body = OnconIMMessage.getMsgBody(message).trim();
        // Without a sender there is no thread, so the stanza is ignored with no receipt.
        if (message.getFrom() == null) {
            return;
        }
        String me = ConnectionManager.getInstance().getUsername();
        String from = message.getFrom().toString().split("@")[0];
        // A missing recipient is taken to be me.
        String to = message.getTo() == null ? me : message.getTo().toString().split("@")[0];

        if (SERVER_FEEDBACK.equals(body)) {
            // The receipt carries the id of my message; its thread is the peer it came from,
            // or the thread that holds the id.
            String id = message.getStanzaId();
            // A recall pending under this id completes as a recall success instead of an arrival.
            if (MsgSender.getInstance().repealMessageHashMap.containsKey(id)) {
                MsgSender.getInstance().repealSuccess(from, message);
                return;
            }
            String thread = from;
            // If the id is not in the sender's thread, the thread holding it is searched; when
            // none is found, the sender's thread is kept.
            if (IMDataDB.getInstance().queryMessageOfThreadById(thread, id) == null) {
                String found = IMDataDB.getInstance().queryThreadOfMessage(id);
                if (found != null) {
                    thread = found;
                }
            }
            arrivedSuccess(thread, message);
            return;
        }
        if (CLIENT_FEEDBACK.equals(body) || body.length() == 0) {
            return;
        }

        SIXmppMessage msg = OnconIMMessage.createSIXmppMessageBySmackMessage(message, SIXmppMessage.SourceType.RECEIVE_MESSAGE);
        if (msg == null) {
            sendFeedbackMessage(message);
            return;
        }
        // Example: from me to u2 gives thread u2; from u2 to me also gives thread u2.
        String thread = from.equals(me) ? to : from;
        if (from.equals(me)) {
            // my own message sent from another device
            msg.sourceType = SIXmppMessage.SourceType.SEND_MESSAGE;
            msg.status = SIXmppMessage.SendStatus.STATUS_ARRIVED;
        }
        // Recall messages skip the duplicate check; any other id already in the thread is
        // acknowledged again but not stored twice.
        if (msg.contentType != SIXmppMessage.ContentType.TYPE_REPEAL
                && IMDataDB.getInstance().queryMessageOfThreadById(thread, msg.id) != null) {
            sendFeedbackMessage(message);
            return;
        }
        handleMessage(message, msg, false, true);
    }
}
