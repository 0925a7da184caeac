/*
 * Fills a message bubble according to the message's content type, and provides summary, the
 * one-line form of any message. setMessage handles text and sent lucky packets itself and uses
 * summary for everything else. For recalls and system notices, summary borrows the row text
 * builders of MsgCreateGroupView and MessageListAdapter.SystemHolder.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.application.MyApplication;

import unnamed.IMessageView;
import unnamed.MessageListAdapter;

/**
 * 消息气泡里的文字：文字消息显示原文（换行、链接可点，见 LineBreaksTextView），红包显示祝福语和红包字样，
 * 其他类型显示一行摘要（如 "[File] a.pdf"）。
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
            // The text is HTML-escaped with htmlEncode, so characters such as < and & reach the
            // inherited setMessage(String) as entities. Null text becomes "".
            setMessage(TextUtils.htmlEncode(message.textContent == null ? "" : message.textContent));
            return;
        }
        if (message.contentType == SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_SEND) {
            // The wishing line from the extension fields, then the luckypacket_lucky string on a
            // second line.
            setText(wishing(message) + "\n" + getContext().getString(R.string.luckypacket_lucky));
            return;
        }
        setText(summary(message));
    }

    private static String wishing(SIXmppMessage message) {
        String wishing = OnconIMMessage.parseExtMsg(message.textContent).get("wishing");
        return wishing == null ? "" : wishing;
    }

    /**
     * One line for a message, as the thread list and notifications show it: a text as it is, a
     * recall or a system notice as its chat row reads, another kind in brackets with its name or length.
     */
    public static String summary(SIXmppMessage message) {
        switch (message.contentType) {
            case TYPE_TEXT:
                return message.textContent == null ? "" : message.textContent;
            case TYPE_LUCKY_PACKET_SEND:
                return "[Lucky packet] " + wishing(message);
            case TYPE_IMAGE:
            case TYPE_SNAP_PIC:
            case TYPE_TALK_PIC:
                return "[Image]";
            case TYPE_AUDIO:
                // The length is printed as stored, followed by a double quote; e.g. audioTimeLen 5
                // gives [Voice] 5".
                return "[Voice] " + message.audioTimeLen + "\"";
            case TYPE_VIDEO:
                return "[Video]";
            case TYPE_FILE:
            case TYPE_108:
                return "[File] " + (message.fileName == null ? "" : message.fileName);
            case TYPE_DYN_EXP:
                return "[Sticker]";
            case TYPE_REPEAL:
            case TYPE_SYSTEM:
                // the chat's rows: CreateGroupHolder for a group created, else SystemHolder
                if (MessageListAdapter.isCreateGroupNotice(message)) {
                    // Called with no helper and an empty type, so the summary never carries the
                    // group type's extra sentence. The application context supplies the strings.
                    return MsgCreateGroupView.text(MyApplication.getInstance(), message, null, "");
                }
                return MessageListAdapter.SystemHolder.text(message, message.chatType == SIXmppThreadInfo.Type.GROUP);
            default:
                // Any other type shows its enum name, without TYPE_ and in lower case, in
                // brackets. That is followed by the decoded text if present, else the raw text;
                // e.g. TYPE_ABC gives "[abc] " plus the text.
                String text = message.deTextContent != null ? message.deTextContent : message.textContent;
                return "[" + message.contentType.name().replace("TYPE_", "").toLowerCase() + "] "
                        + (text == null ? "" : text);
        }
    }
}
