/*
 * handleMessage builds a message from the stanza and takes its thread from getOnconId and its
 * sender from getSender. My own packets are marked as sent and arrived. The message is stored with
 * a receipt, then each listener gets a typed record from one of the parse methods. The parse
 * methods copy fields by key, so missing keys stay null. Subtype 10 is stored but calls no
 * listener method, because no branch handles it.
 */
package com.ralreno.oncon.api.core.im.dealer;

import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppLuckyPacketListener;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;
import com.ralreno.oncon.api.core.im.message.LuckyPackeDisburseMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeEnterAccountMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeOvertimeMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;

/**
 * Lucky packet notices from the system channel (ext type 1001): subtype 8 sent, 9 paid out to a
 * receiver, 10 refund, 11 expired, 12 credited. Each is stored in the packet's chat thread and
 * told to the SIXmppLuckyPacketListeners.
 */
public class LuckyPacketMsgDealer extends BaseMsgDealer {

    /** The chat thread of a notice: the group, or the other party of a one-to-one packet. */
    public String getOnconId(Map<String, String> map) {
        // ntfy_recv_type "1" marks a group packet, whose receiver field is the group id and so the
        // thread.
        String recv = map.get("ntfy_recv");
        if ("1".equals(map.get("ntfy_recv_type"))) {
            return recv;
        }
        String me = ConnectionManager.getInstance().getUsername();
        String sender = getSender(map);
        if (!TextUtils.isEmpty(sender) && !sender.equals(me)) {
            return sender;
        }
        return recv;
    }

    /** Who sent the packet. */
    public String getSender(Map<String, String> map) {
        String s = map.get("ntfy_sender");
        // ntfy_sender wins, and coupon_sender is used when it is empty or missing; the result may
        // be null.
        return TextUtils.isEmpty(s) ? map.get("coupon_sender") : s;
    }

    public LuckyPackeSendMessage parseSendMessage(HashMap<String, String> map) {
        LuckyPackeSendMessage m = new LuckyPackeSendMessage();
        m.couponid = map.get("couponid");
        m.coupon_amount = map.get("coupon_amount");
        m.coupon_sender = map.get("coupon_sender");
        m.coupon_type = map.get("coupon_type");
        if (!TextUtils.isEmpty(map.get("coupon_recv"))) {
            // A comma list such as "a,b" is appended to the message's existing receiver list; an
            // empty field leaves that list untouched.
            m.coupon_recv.addAll(Arrays.asList(map.get("coupon_recv").split(",")));
        }
        m.title = map.get("title");
        m.wishing = map.get("wishing");
        m.ntfy_recv_type = map.get("ntfy_recv_type");
        m.ntfy_recv = map.get("ntfy_recv");
        m.ntfy_sender = map.get("ntfy_sender");
        m.ntfy_sender_type = map.get("ntfy_sender_type");
        m.plat_code = map.get("plat_code");
        m.coupon_status = map.get("coupon_status");
        m.expire_time = map.get("expire_time");
        return m;
    }

    public LuckyPackeOvertimeMessage parseOvertimeMessage(Map<String, String> map) {
        LuckyPackeOvertimeMessage m = new LuckyPackeOvertimeMessage();
        m.couponid = map.get("couponid");
        m.order_no = map.get("order_no");
        m.coupon_type = map.get("coupon_type");
        m.coupon_sender = map.get("coupon_sender");
        m.ntfy_recv_type = map.get("ntfy_recv_type");
        m.ntfy_recv = map.get("ntfy_recv");
        m.expire_time = map.get("expire_time");
        m.plat_code = map.get("plat_code");
        m.coupon_status = map.get("coupon_status");
        return m;
    }

    public LuckyPackeDisburseMessage parseDisburseMessage(Map<String, String> map) {
        LuckyPackeDisburseMessage m = new LuckyPackeDisburseMessage();
        m.couponid = map.get("couponid");
        m.order_no = map.get("order_no");
        m.coupon_type = map.get("coupon_type");
        m.coupon_sender = map.get("coupon_sender");
        m.coupon_payto = map.get("coupon_payto");
        m.alert_msg = map.get("alert_msg");
        m.ntfy_recv_type = map.get("ntfy_recv_type");
        m.ntfy_recv = map.get("ntfy_recv");
        m.plat_code = map.get("plat_code");
        m.coupon_status = map.get("coupon_status");
        return m;
    }

    public LuckyPackeEnterAccountMessage parseEnterAccountMessage(Map<String, String> map) {
        LuckyPackeEnterAccountMessage m = new LuckyPackeEnterAccountMessage();
        m.couponid = map.get("couponid");
        m.order_no = map.get("order_no");
        m.coupon_type = map.get("coupon_type");
        m.coupon_sender = map.get("coupon_sender");
        m.coupon_payto = map.get("coupon_payto");
        m.coupon_amount = map.get("coupon_amount");
        m.ntfy_recv_type = map.get("ntfy_recv_type");
        m.ntfy_recv = map.get("ntfy_recv");
        m.plat_code = map.get("plat_code");
        m.coupon_status = map.get("coupon_status");
        return m;
    }

    public void handleMessage(Message message, HashMap<String, String> map) {
        String subtype = map.get("subtype");
        // The message starts as received; my own packets are switched to sent below.
        SIXmppMessage msg = OnconIMMessage.createSIXmppMessageBySmackMessage(message, SIXmppMessage.SourceType.RECEIVE_MESSAGE);
        if (msg == null) {
            sendFeedbackMessage(message);
            return;
        }
        String thread = getOnconId(map);
        String sender = getSender(map);
        if (!TextUtils.isEmpty(sender)) {
            // The sender from the record replaces the stanza sender, which is the system channel.
            msg.from = sender;
        }
        msg.to = thread;
        SIXmppThreadInfo.Type type = "1".equals(map.get("ntfy_recv_type")) ? SIXmppThreadInfo.Type.GROUP : SIXmppThreadInfo.Type.P2P;
        if (ConnectionManager.getInstance().getUsername().equals(msg.from)) {
            msg.sourceType = SIXmppMessage.SourceType.SEND_MESSAGE;
            msg.status = SIXmppMessage.SendStatus.STATUS_ARRIVED;
        } else {
            setNewMsgFlag(msg);
        }
        if (!TextUtils.isEmpty(thread)) {
            // Only subtype 8 (sent) is counted as new; other notices are stored with the new flag
            // cleared.
            handleReceivedMessage(thread, thread, msg, message, "8".equals(subtype), type, true);
        } else {
            // With no thread the notice is not stored, but it is acknowledged, and the listeners
            // below are still called.
            sendFeedbackMessage(message);
        }

        // The listeners are copied so changes to the registration during callbacks do not disturb
        // the loop.
        ArrayList<SIXmppLuckyPacketListener> listeners = new ArrayList<SIXmppLuckyPacketListener>(
                ListenerManager.getInstance().getLuckyPacketListener());
        for (SIXmppLuckyPacketListener l : listeners) {
            if (l == null) {
                continue;
            }
            // Each callback, including its parse, runs in its own try, so one failing listener is
            // logged and the rest still run.
            try {
                if ("8".equals(subtype)) {
                    l.luckyPacketMessageSend(parseSendMessage(map));
                } else if ("9".equals(subtype)) {
                    l.luckyPacketMessageDisburse(parseDisburseMessage(map));
                } else if ("11".equals(subtype)) {
                    l.luckyPacketMessageOvertime(parseOvertimeMessage(map));
                } else if ("12".equals(subtype)) {
                    l.luckyPacketMessageEnterAccount(parseEnterAccountMessage(map));
                }
            } catch (Exception e) {
                android.util.Log.w("LuckyPacketMsgDealer", e);
            }
        }
    }
}
