/*
 * Avatar view for chat rows. It records the user's name, chat and secret flag, and turns on the
 * inherited blur for secret chats before loading the avatar by user id.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 聊天行里的头像。单聊显示对方或自己的头像；群聊（groupMode）显示发送者头像。
 */
public class MsgRoundAngleImageView extends HeadImageView {

    public boolean groupMode = false;
    public String name;
    public String chatId;
    public boolean secret;

    public MsgRoundAngleImageView(Context context) {
        super(context);
    }

    public MsgRoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgRoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The user's avatar; chatId is the group when shown in a group chat, "" otherwise. A secret
     * chat shows the avatar blurred.
     */
    public void setHead(String userId, String name, String chatId, boolean secret) {
        // All fields and the blur flag are assigned before setMobile. Because blurred always
        // follows secret, rebinding the view to a non-secret chat turns the blur off again.
        this.name = name;
        this.chatId = chatId;
        this.secret = secret;
        this.blurred = secret;
        setContentDescription(name);
        setMobile(userId);
    }

    public void setHead(String userId, String name, String chatId) {
        setHead(userId, name, chatId, false);
    }

    public void setHead(String userId, String name, boolean secret) {
        setHead(userId, name, "", secret);
    }
}
