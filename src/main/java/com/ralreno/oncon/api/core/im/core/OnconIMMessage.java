/*
 * Converts between wire bodies and SIXmppMessage objects. parseExtMsg splits a "|||"-separated
 * body into key/value pairs and buildExtMsg writes one, while parseMsgBody sorts a body into group
 * notice, extension record, "000" signal or plain text and copies the type's fields onto the
 * message. The two builders, from a Smack stanza or from a JSON push payload, fill addressing and
 * time and then both pass the body to parseMsgBody, so a change to body parsing affects both
 * paths.
 */
package com.ralreno.oncon.api.core.im.core;

import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.packet.LastOfflinePacket;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.json.JSONObject;

/**
 * Wire codec of IM messages. A body is either plain text (TYPE_TEXT) or a record
 * "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=N|||key=value|||..." whose type selects the
 * content type (SIXmppMessage.ContentType.code). Group notices start with
 * "m1_chatroom_msg@@@ralreno-oncon@@@v1.0", conference signals with "000".
 */
public class OnconIMMessage {

    public static final String EXT_PREFIX = "m1_extend_msg@@@ralreno-oncon@@@v1.0";
    public static final String CHATROOM_PREFIX = "m1_chatroom_msg@@@ralreno-oncon@@@v1.0";
    public static final String ZZZ_PREFIX = "000";
    public static final String SEP = "|||";

    /** key=value pairs of a record body; the header part and pairs without '=' are skipped. */
    public static HashMap<String, String> parseExtMsg(String body) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (body == null) {
            return map;
        }
        // split takes a regex, so the pipes are escaped; the loop starts at 1 to skip the header
        // part. For example, "H|||type=1|||fileid=x" gives {type=1, fileid=x}.
        String[] parts = body.split("\\|\\|\\|");
        for (int i = 1; i < parts.length; i++) {
            String p = parts[i];
            int eq = p.indexOf('=');
            // eq > 0 drops parts with no '=' and parts that start with '='. Only the key is
            // trimmed, values keep their spaces, and a repeated key keeps its last value.
            if (eq > 0) {
                map.put(p.substring(0, eq).trim(), p.substring(eq + 1));
            }
        }
        return map;
    }

    /** Builds a record body: header, type, then the given pairs in order (null values skipped). */
    public static String buildExtMsg(String type, Map<String, String> values) {
        StringBuilder sb = new StringBuilder(EXT_PREFIX);
        sb.append(SEP).append("type=").append(type);
        if (values != null) {
            for (Map.Entry<String, String> e : values.entrySet()) {
                // A "type" entry in values is skipped because type is always written first; the
                // remaining pairs follow the map's iteration order, so only an insertion-ordered
                // map keeps the caller's order.
                if (e.getValue() != null && !"type".equals(e.getKey())) {
                    sb.append(SEP).append(e.getKey()).append('=').append(e.getValue());
                }
            }
        }
        return sb.toString();
    }

    public static boolean is000Msg(String body) {
        return body != null && body.startsWith(ZZZ_PREFIX);
    }

    /** Fills content type and the type's fields of msg from a wire body. */
    public static void parseMsgBody(SIXmppMessage msg, String body) {
        if (body == null) {
            body = "";
        }
        msg.textContent = body;
        // Prefix checks use the trimmed body, while textContent above keeps the body exactly as
        // received.
        String trimmed = body.trim();
        // Group notices are checked first and become TYPE_SYSTEM holding the text after the
        // prefix, with no key parsing.
        if (trimmed.startsWith(CHATROOM_PREFIX)) {
            msg.contentType = SIXmppMessage.ContentType.TYPE_SYSTEM;
            msg.deTextContent = trimmed.substring(CHATROOM_PREFIX.length());
            return;
        }
        HashMap<String, String> map;
        SIXmppMessage.ContentType type;
        if (trimmed.startsWith(EXT_PREFIX)) {
            map = parseExtMsg(trimmed);
            type = SIXmppMessage.ContentType.fromCode(map.get("type"), map.get("subtype"));
            msg.deTextContent = trimmed.substring(EXT_PREFIX.length());
        } else if (is000Msg(trimmed) && trimmed.contains(SEP)) {
            map = parseExtMsg(trimmed);
            type = SIXmppMessage.ContentType.fromCode(map.get("type"), map.get("subtype"));
            msg.deTextContent = trimmed.substring(trimmed.indexOf(SEP) + SEP.length());
        } else {
            msg.contentType = SIXmppMessage.ContentType.TYPE_TEXT;
            msg.deTextContent = body;
            return;
        }
        // Extension types without their own content type are system notices.
        msg.contentType = type == null ? SIXmppMessage.ContentType.TYPE_SYSTEM : type;
        // A missing or empty nickname keeps whatever nickname the message already had.
        if (!TextUtils.isEmpty(map.get("nickname"))) {
            msg.nickname = map.get("nickname");
        }
        switch (msg.contentType) {
            case TYPE_IMAGE:
            case TYPE_SNAP_PIC:
            case TYPE_TALK_PIC:
            case TYPE_DYN_EXP:
                // Snap, talk and emoticon pictures share the image field; timelen becomes 0 when
                // it is absent or not a number.
                msg.imageFileId = map.get("fileid");
                msg.snapTimeLen = toInt(map.get("timelen"));
                break;
            case TYPE_AUDIO:
                msg.audioFileId = map.get("fileid");
                msg.audioTimeLen = toInt(map.get("timelen"));
                break;
            case TYPE_VIDEO:
                msg.videoFileId = map.get("fileid");
                // A video's thumbnail id goes into imageFileId, so an image download of this
                // message fetches the video thumbnail.
                msg.imageFileId = map.get("thumbid");
                break;
            case TYPE_FILE:
            case TYPE_108:
                msg.fileId = map.get("fileid");
                msg.fileName = map.get("filename");
                msg.fileSize = toLong(map.get("filesize"));
                break;
            case TYPE_179:
            case TYPE_180:
            case TYPE_SIP_CALL:
                msg.caller = map.get("caller");
                msg.callee = map.get("callee");
                msg.callStatus = map.get("status");
                // When ConnectionManager is not initialized, me is null and every call is marked
                // as received.
                String me = ConnectionManager.hasInit() ? ConnectionManager.getInstance().getUsername() : null;
                msg.callDirection = me != null && me.equals(msg.caller)
                        ? SIXmppMessage.SourceType.SEND_MESSAGE : SIXmppMessage.SourceType.RECEIVE_MESSAGE;
                break;
            default:
                break;
        }
    }

    /**
     * Treats the stanza as a P2P message (isGroup false).
     */
    public static SIXmppMessage createSIXmppMessageBySmackMessage(Message message, SIXmppMessage.SourceType sourceType) {
        return createSIXmppMessageBySmackMessage(message, sourceType, false);
    }

    /**
     * Builds a message from a stanza. For group chat (isGroup) the sender is the room nick
     * (resource of room@conference/nick) and the thread the room; otherwise the local part of the
     * from address. Returns null when the stanza has no usable from address.
     */
    public static SIXmppMessage createSIXmppMessageBySmackMessage(Message message, SIXmppMessage.SourceType sourceType, boolean isGroup) {
        if (message == null || message.getFrom() == null) {
            return null;
        }
        SIXmppMessage msg = new SIXmppMessage();
        msg.id = message.getStanzaId();
        String from = message.getFrom().toString();
        if (isGroup) {
            int slash = from.indexOf('/');
            // For "room@conf/alice" the sender is "alice" and the thread is "room"; with no slash
            // the sender falls back to the room's local part.
            msg.from = slash >= 0 ? from.substring(slash + 1) : from.split("@")[0];
            msg.to = from.split("@")[0];
            msg.chatType = SIXmppThreadInfo.Type.GROUP;
        } else {
            msg.from = from.split("@")[0];
            msg.to = message.getTo() == null ? "" : message.getTo().toString().split("@")[0];
            msg.chatType = SIXmppThreadInfo.Type.P2P;
        }
        long sent = getMessageSendTime(message);
        // A zero send time, meaning no delay stamp and no usable sendtime, is replaced by the
        // local clock; time4show starts out equal to time.
        msg.time = sent == 0 ? System.currentTimeMillis() : sent;
        msg.time4show = msg.time;
        msg.sourceType = sourceType;
        parseMsgBody(msg, getMsgBody(message));
        // Only outgoing messages get STATUS_SENT; received messages keep STATUS_NULL.
        if (SIXmppMessage.SourceType.SEND_MESSAGE == sourceType) {
            msg.status = SIXmppMessage.SendStatus.STATUS_SENT;
        }
        msg.lastOffline = "1".equals(LastOfflinePacket.getLastOfflineByMessage(message));
        return msg;
    }

    /** Server send time: the stanza's delay stamp, else the body's "sendtime" (ms), else 0. */
    public static long getMessageSendTime(Message message) {
        if (message == null) {
            return 0;
        }
        DelayInformation delay = message.getExtension(DelayInformation.ELEMENT, DelayInformation.NAMESPACE);
        // The delay stamp takes precedence over the body's sendtime; a missing or non-numeric
        // sendtime gives 0 through toLong.
        if (delay != null && delay.getStamp() != null) {
            return delay.getStamp().getTime();
        }
        String st = parseExtMsg(getMsgBody(message)).get("sendtime");
        return toLong(st);
    }

    public static String getMsgBody(Message message) {
        String body = message == null ? null : message.getBody();
        return body == null ? "" : body;
    }

    /**
     * Builds the message a vendor push carried: JSON {"id","from","to","body","time","chattype"}
     * (chattype "1" = group). Returns null for an unreadable payload.
     */
    public static SIXmppMessage createMsgByThridPush(String json) {
        try {
            JSONObject o = new JSONObject(json);
            SIXmppMessage msg = new SIXmppMessage();
            msg.id = o.optString("id");
            msg.from = o.optString("from").split("@")[0];
            msg.to = o.optString("to").split("@")[0];
            // optLong falls back to the current time only when "time" is absent or not a number;
            // missing string keys become "".
            msg.time = o.optLong("time", System.currentTimeMillis());
            msg.chatType = "1".equals(o.optString("chattype")) ? SIXmppThreadInfo.Type.GROUP : SIXmppThreadInfo.Type.P2P;
            msg.sourceType = SIXmppMessage.SourceType.RECEIVE_MESSAGE;
            parseMsgBody(msg, o.optString("body"));
            return msg;
        } catch (Exception e) {
            return null;
        }
    }

    /** True when the message carries plain text that can be translated. */
    public static boolean genMsgBody(SIXmppMessage message) {
        // Only TYPE_TEXT with non-empty textContent qualifies, so extension and system messages
        // never count as translatable.
        return message != null && SIXmppMessage.ContentType.TYPE_TEXT == message.contentType
                && !TextUtils.isEmpty(message.textContent);
    }

    /**
     * Surrounding spaces are trimmed before parsing; null or unparsable input gives 0, so callers
     * cannot tell a missing value from a real 0.
     */
    static int toInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long toLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
