/*
 * Shows a live comment as "name: content", parsing the commenter and content from the message's
 * extension text.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;

import java.util.HashMap;

import unnamed.IMessageView;
import unnamed.ImData;

/**
 * 直播评论消息：“评论人: 内容”
 */
public class MsgLiveCommentView extends TextView implements IMessageView {

    public String onconId;

    public MsgLiveCommentView(Context context) {
        super(context);
    }

    public MsgLiveCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnconId(String onconId) {
        this.onconId = onconId;
    }

    @Override
    public void setMessage(SIXmppMessage message) {
        HashMap<String, String> map = OnconIMMessage.parseExtMsg(message.textContent);
        // Without a commenter field, the message's sender is used. Its display name, or "" when
        // there is none, comes before the colon, and missing content leaves nothing after ": ".
        String commenter = map.get("commenter");
        if (commenter == null) {
            commenter = message.from;
        }
        String name = ImData.getInstance().getUserManager().getDisplayName(commenter);
        String content = map.get("content");
        setText((name == null ? "" : name) + ": " + (content == null ? "" : content));
    }
}
