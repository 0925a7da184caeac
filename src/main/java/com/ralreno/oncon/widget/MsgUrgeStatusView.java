package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;

/**
 * 单聊中自己发出、已被催办的消息旁显示“已催办”
 */
public class MsgUrgeStatusView extends TextView {

    public int position;

    public MsgUrgeStatusView(Context context) {
        super(context);
    }

    public MsgUrgeStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void bind(SIXmppMessage message, String peerName) {
        if (message.urgestatus == SIXmppMessage.UrgeStatus.URGE) {
            setText(R.string.msg_status_urged);
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }
}
