package com.ralreno.oncon.app.im.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.api.SIXmppMessage;

import unnamed.ImData;

/**
 * 文字消息下方显示的被引用消息（"名字: 内容"）；没有引用时隐藏。
 * 长按交给传入的监听者，视图的 tag 是被引用的消息。
 */
public class IMMessageQuotedView extends TextView {

    public SIXmppMessage quoted;

    public IMMessageQuotedView(Context context) {
        super(context);
    }

    public IMMessageQuotedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMMessageQuotedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(SIXmppMessage quoteMsg, String chatId, View.OnLongClickListener longClickListener) {
        quoted = quoteMsg;
        if (quoteMsg == null) {
            setVisibility(View.GONE);
            setTag(null);
            setOnLongClickListener(null);
            return;
        }
        String name = quoteMsg.from;
        try {
            String display = ImData.getInstance().getUserManager().getDisplayName(quoteMsg.from);
            if (display != null && display.length() > 0) {
                name = display;
            }
        } catch (Throwable ignored) {
        }
        String content = quoteMsg.contentType == SIXmppMessage.ContentType.TYPE_TEXT
                ? quoteMsg.textContent : "[" + quoteMsg.contentType.name() + "]";
        setText((name == null ? "" : name) + ": " + (content == null ? "" : content));
        setTag(quoteMsg);
        setOnLongClickListener(longClickListener);
        setVisibility(View.VISIBLE);
    }
}
