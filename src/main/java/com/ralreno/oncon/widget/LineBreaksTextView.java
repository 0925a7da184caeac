/*
 * Displays message text with line breaks and links. It turns every line ending into an HTML break,
 * then formats the text through MessageLayoutUtil, using link formatting only when a link is
 * found.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;

import unnamed.MessageLayoutUtil;

public class LineBreaksTextView extends TextView {
    public LineBreaksTextView(Context context) {
        super(context);
        setup();
    }

    public LineBreaksTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public LineBreaksTextView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {

    }

    public void setMessage(String message) {
        // CRLF is replaced first so a Windows line ending becomes one break; the later CR and LF
        // passes then catch bare endings. For a\r\nb the result is a<br/>b, not a<br/><br/>b.
        message = message.replaceAll("\r\n", "<br/>")
                .replaceAll("\n", "<br/>").replaceAll("\r", "<br/>");

        Matcher matcher = MessageLayoutUtil.linkPattern.matcher(message);
        if (matcher.find()) {
            setText(MessageLayoutUtil.formatLinks(getContext(), message, this));
        } else {
            setText(MessageLayoutUtil.formatText(message, 15));
        }

        // LinkMovementMethod makes clickable spans in the formatted text respond to taps.
        this.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
