/*
 * Builds the one-line text of a group-created notice from the message's extension fields and shows
 * it. The static text method is shared, so other lists can produce the same line without a view.
 * resourceHelper and groupType must be set on the view before setMessage for the extra sentence to
 * appear.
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
import unnamed.PrefUtil;

/**
 * 创建多人会话的系统消息：“某人创建了群 xxx”。群类型有自己的说明文字时（字符串资源
 * "group_created_<类型>"）显示在后面。
 */
public class MsgCreateGroupView extends TextView implements IMessageView {

    public PrefUtil resourceHelper;
    public String groupType = "";

    public MsgCreateGroupView(Context context) {
        super(context);
    }

    public MsgCreateGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setMessage(SIXmppMessage message) {
        setText(text(getContext(), message, resourceHelper, groupType));
    }

    /** The row's text; the thread list and notifications show it too (MsgTextView.summary). */
    public static String text(Context context, SIXmppMessage message, PrefUtil resourceHelper, String groupType) {
        // operator holds the creator's id, which is mapped to a display name; groupname is used as
        // is. A missing field becomes "" in the formatted string.
        HashMap<String, String> map = OnconIMMessage.parseExtMsg(message.textContent);
        String creator = map.get("operator");
        String name = creator == null ? "" : ImData.getInstance().getUserManager().getDisplayName(creator);
        String groupName = map.get("groupname");
        String text = context.getString(R.string.msg_group_created, TextUtils.isEmpty(name) ? "" : name,
                groupName == null ? "" : groupName);
        // The extra part is looked up under "group_created_" plus the type, e.g. "group_created_X"
        // for type X. It is appended after one space, and only when found and non-empty.
        if (resourceHelper != null && !TextUtils.isEmpty(groupType)) {
            String extra = resourceHelper.getString("group_created_" + groupType);
            if (!TextUtils.isEmpty(extra)) {
                text = text + " " + extra;
            }
        }
        return text;
    }
}
