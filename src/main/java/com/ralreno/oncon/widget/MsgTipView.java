/*
 * Urge hint under one's own one-to-one message. setMessage shows it only while the message is SENT
 * or ARRIVED and has not yet been urged, and a click opens MsgUrgeActivity for the chat partner.
 */
package com.ralreno.oncon.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.MsgUrgeActivity;

import java.util.ArrayList;

import unnamed.ImData;

/**
 * 单聊中自己发出、对方还没读、也还没催办过的消息下方的“催办”提示，点击打开催办界面。
 */
public class MsgTipView extends TextView implements View.OnClickListener {

    public static final int REQUEST_URGE = 2002;

    public int position;
    public SIXmppMessage message;

    public MsgTipView(Context context) {
        super(context);
    }

    public MsgTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setMessage(SIXmppMessage message) {
        this.message = message;
        boolean unread = message.status == SIXmppMessage.SendStatus.STATUS_SENT
                || message.status == SIXmppMessage.SendStatus.STATUS_ARRIVED;
        if (unread && message.urgestatus != SIXmppMessage.UrgeStatus.URGE) {
            setText(R.string.msg_tip_urge);
            setOnClickListener(this);
            setVisibility(View.VISIBLE);
        } else {
            // The listener is removed along with hiding the view, so a tip hidden for this message
            // cannot start an urge set up for an earlier one.
            setOnClickListener(null);
            setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (message == null || !(getContext() instanceof Activity)) {
            return;
        }
        // The peer is the message's recipient. The receiver list holds that single pair {id,
        // display name}, with the id standing in for a null or empty name.
        String peer = message.to;
        String name = ImData.getInstance().getUserManager().getDisplayName(peer);
        ArrayList<String[]> receivers = new ArrayList<String[]>();
        receivers.add(new String[]{peer, name == null || name.length() == 0 ? peer : name});
        Intent intent = new Intent(getContext(), MsgUrgeActivity.class);
        intent.putExtra("receiver", receivers);
        intent.putExtra("isGroup", false);
        // Launched for a result with request code 2002, which differs from MsgSendStatusView's
        // 2001 for the group urge screen.
        intent.putExtra("msg", message);
        ((Activity) getContext()).startActivityForResult(intent, REQUEST_URGE);
    }
}
