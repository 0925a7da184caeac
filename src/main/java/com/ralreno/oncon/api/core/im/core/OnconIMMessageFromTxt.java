/*
 * Turns one message record read from a text file into an SIXmppMessage, or returns null when the
 * record should be skipped. For extended messages of type "1001", the recipient and sender are
 * first replaced with the values LuckyPacketMsgDealer pulls from the parsed body. Records whose
 * message id is already stored in that thread are skipped, so importing the same file twice adds
 * nothing. The source type is then worked out against the logged-in username.
 */
package com.ralreno.oncon.api.core.im.core;

import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.data.MessageForTxtFile;
import com.ralreno.oncon.api.core.im.dealer.LuckyPacketMsgDealer;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.util.TimeUtils;

import java.util.HashMap;

import unnamed.StoragePaths;

public class OnconIMMessageFromTxt {

    public static SIXmppMessage createSIXmppFromTxt(MessageForTxtFile msg) {

        IMDataDB db = IMDataDB.getInstance();

        LuckyPacketMsgDealer luckyPacketMsgDealer = new LuckyPacketMsgDealer();

        String msgId = msg.messageId;
        String to = msg.to;
        String msgBody = msg.body;
        String from = msg.from;

        HashMap<String, String> msgContentMap = null;

        // msgContentMap is non-null only inside these prefix checks; the later checks repeat the
        // same prefix test before reading it.
        if (msgBody.startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0")) {
            msgContentMap = OnconIMMessage.parseExtMsg(msgBody);

            if ("1001".equals(msgContentMap.get("type"))) {
                String onconId = luckyPacketMsgDealer.getOnconId(msgContentMap);
                if (!TextUtils.isEmpty(onconId)) {
                    to = onconId;
                }
                String sender = luckyPacketMsgDealer.getSender(msgContentMap);
                if (!TextUtils.isEmpty(sender)) {
                    from = sender;
                }
            }
        }

        // The duplicate lookup uses the possibly overridden recipient as the thread id.
        if (db.queryMessageOfThreadById(to, msgId) != null) {
            //已经存储了
            return null;
        }

        SIXmppMessage xmppmsg = new SIXmppMessage();
        xmppmsg.id = msgId;

        xmppmsg.from = from;
        xmppmsg.to = to;
        xmppmsg.time = TimeUtils.getTimeMillis(msg.time);

        // Extended messages of type "0" are dropped, but only after the duplicate check has
        // already run.
        if (msgBody.startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0")) {
            if ("0".equals(msgContentMap.get("type"))) {
                return null;
            }
        }

        OnconIMMessage.parseMsgBody(xmppmsg, msgBody);

        String currentUserName = ConnectionManager.getInstance().getUsername();
        if (TextUtils.isEmpty(currentUserName)) {
            return null;
        }

        // Compares the record's original sender, not the overridden one; for type "1001" the block
        // below recomputes this from xmppmsg.from.
        if (msg.from.equals(ConnectionManager.getInstance().getUsername())) {

            xmppmsg.sourceType = SIXmppMessage.SourceType.SEND_MESSAGE;
            xmppmsg.status = SIXmppMessage.SendStatus.STATUS_NULL;
        } else if (xmppmsg.contentType == SIXmppMessage.ContentType.TYPE_SYSTEM) {

            xmppmsg.sourceType = SIXmppMessage.SourceType.SYSTEM_MESSAGE;
        } else {
            xmppmsg.sourceType = SIXmppMessage.SourceType.RECEIVE_MESSAGE;
        }

        if (msgBody.startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0")) {
            if ("1001".equals(msgContentMap.get("type"))) {
                String ntfyRecvType = msgContentMap.get("ntfy_recv_type");
                // A ntfy_recv_type of "1" marks a group chat; any other value, including a missing
                // one, is treated as person-to-person.
                if ("1".equals(ntfyRecvType)) {
                    xmppmsg.chatType = SIXmppThreadInfo.Type.GROUP;
                } else {
                    xmppmsg.chatType = SIXmppThreadInfo.Type.P2P;
                }
                if (ConnectionManager.getInstance().getUsername().equals(xmppmsg.from)) {
                    xmppmsg.sourceType = SIXmppMessage.SourceType.SEND_MESSAGE;
                    xmppmsg.status = SIXmppMessage.SendStatus.STATUS_NULL;
                } else {

                    xmppmsg.sourceType = SIXmppMessage.SourceType.RECEIVE_MESSAGE;
                }
            }
        }

        // The local audio path is the audio directory followed directly by the file id, with no
        // separator added here.
        if (!TextUtils.isEmpty(xmppmsg.audioFileId)) {
            xmppmsg.audioPath = StoragePaths.getAudioDir() + xmppmsg.audioFileId;
        }
        xmppmsg.device = SIXmppMessage.Device.DEVICE_UNKNOWN;
        return xmppmsg;
    }
}
