/*
 * Chooses the notice text by content type. A receive notice names who took the packet, an expire
 * notice uses a fixed string, and any other type shows the message's desc field or a default
 * result string.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;

import java.util.HashMap;

import unnamed.IMessageView;
import unnamed.ImData;

/**
 * 红包通知（领取、过期、结果）：领取时显示“某人领取了你的红包”（群聊显示领取人名字），
 * 其他显示通知文字。
 */
public class MsgLuckyPacketNotiView extends TextView implements IMessageView {

    public boolean isGroup = false;

    public MsgLuckyPacketNotiView(Context context) {
        super(context);
    }

    public MsgLuckyPacketNotiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setMessage(SIXmppMessage message) {
        HashMap<String, String> map = OnconIMMessage.parseExtMsg(message.textContent);
        if (message.contentType == SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_RECEIVE) {
            String receiver = map.get("receiver");
            // The receiver's display name is used only in a group chat whose message has a
            // receiver field. Otherwise the the_other_side string fills the placeholder; isGroup
            // must be set before setMessage.
            String name = isGroup && receiver != null
                    ? ImData.getInstance().getUserManager().getDisplayName(receiver)
                    : getContext().getString(R.string.the_other_side);
            setText(getContext().getString(R.string.msg_luckypacket_received, name == null ? "" : name));
        } else if (message.contentType == SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_EXPIRE) {
            setText(R.string.msg_luckypacket_expired);
        } else {
            String desc = map.get("desc");
            // An empty or missing desc falls back to msg_luckypacket_result.
            setText(TextUtils.isEmpty(desc) ? getContext().getString(R.string.msg_luckypacket_result) : desc);
        }
    }
}
