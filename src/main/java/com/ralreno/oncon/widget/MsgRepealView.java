/*
 * Writes who recalled a message, followed by the repeal_a_msg string.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;

import unnamed.IMessageView;
import unnamed.ImData;

/**
 * 撤回的消息：“你撤回了一条消息” / “某人撤回了一条消息”（单聊为“对方”）
 */
public class MsgRepealView extends TextView implements IMessageView {

    public boolean isGroup = false;

    public MsgRepealView(Context context) {
        super(context);
    }

    public MsgRepealView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setMessage(SIXmppMessage message) {
        String who;
        // A sent message always reads as one's own recall. A received one names the sender in a
        // group and uses the_other_side in a one-to-one chat, so isGroup must be set before
        // setMessage.
        if (message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE) {
            who = getContext().getString(R.string.you);
        } else if (isGroup) {
            who = ImData.getInstance().getUserManager().getDisplayName(message.from);
        } else {
            who = getContext().getString(R.string.the_other_side);
        }
        // The two strings are joined with no space between them.
        setText(who + getContext().getString(R.string.repeal_a_msg));
    }
}
