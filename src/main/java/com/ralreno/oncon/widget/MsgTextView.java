package com.ralreno.oncon.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ralreno.oncon.api.SIXmppMessage;

import unnamed.IMessageView;

/**
 * 消息气泡里的文字：文字消息显示原文（换行、链接可点，见 LineBreaksTextView），其他类型显示一行摘要（如 "[File] a.pdf"）。
 */
public class MsgTextView extends LineBreaksTextView implements IMessageView {

    public MsgTextView(Context context) {
        super(context);
    }

    public MsgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setMessage(SIXmppMessage message) {
        if (message.contentType == SIXmppMessage.ContentType.TYPE_TEXT) {
            setMessage(TextUtils.htmlEncode(message.textContent == null ? "" : message.textContent));
            return;
        }
        setText(summary(message));
    }

    /**
     * One line for a non-text message: its kind in brackets and its name or length.
     */
    public static String summary(SIXmppMessage message) {
        switch (message.contentType) {
            case TYPE_IMAGE:
            case TYPE_SNAP_PIC:
            case TYPE_TALK_PIC:
                return "[Image]";
            case TYPE_AUDIO:
                return "[Voice] " + message.audioTimeLen + "\"";
            case TYPE_VIDEO:
                return "[Video]";
            case TYPE_FILE:
            case TYPE_108:
                return "[File] " + (message.fileName == null ? "" : message.fileName);
            case TYPE_DYN_EXP:
                return "[Sticker]";
            default:
                String text = message.deTextContent != null ? message.deTextContent : message.textContent;
                return "[" + message.contentType.name().replace("TYPE_", "").toLowerCase() + "] "
                        + (text == null ? "" : text);
        }
    }
}
