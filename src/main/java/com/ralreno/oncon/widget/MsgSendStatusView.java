/*
 * Status label for one's own sent message, filled by bind. In a one-to-one chat it reads read or
 * unread; in a group it shows the unread count or all read. needShow tells the row whether there
 * is anything to display. The label is clickable only while a group message has unread members,
 * and then onClick gathers those members and opens MsgUrgeV2Activity for a result.
 */
package com.ralreno.oncon.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.MsgUrgeV2Activity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.GroupEntity;
import unnamed.ImData;
import unnamed.UserSession;

/**
 * 自己发出的消息旁的状态：单聊显示已送达 / 已读；群聊显示未读人数，点击可催办未读的成员。
 */
public class MsgSendStatusView extends TextView implements View.OnClickListener {

    /**
     * Request code of the urge launch; MsgTipView uses 2002.
     */
    public static final int REQUEST_URGE = 2001;

    public boolean needShow = false;
    public int position;
    public SIXmppMessage message;
    public String groupId = "";

    public MsgSendStatusView(Context context) {
        super(context);
    }

    public MsgSendStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * groupId is the group in a group chat, "" in a one-to-one chat.
     */
    public void bind(SIXmppMessage message, String groupId) {
        this.message = message;
        this.groupId = groupId == null ? "" : groupId;
        // Resets needShow and the click listener first, so any early return below leaves needShow
        // false and no listener from an earlier bind.
        needShow = false;
        setOnClickListener(null);
        if (message.status == null) {
            return;
        }
        if (TextUtils.isEmpty(this.groupId)) {
            // One-to-one: READED shows read, and ARRIVED or SENT show unread. Any other status
            // leaves needShow false.
            if (message.status == SIXmppMessage.SendStatus.STATUS_READED) {
                setText(R.string.msg_status_read);
                needShow = true;
            } else if (message.status == SIXmppMessage.SendStatus.STATUS_ARRIVED
                    || message.status == SIXmppMessage.SendStatus.STATUS_SENT) {
                setText(R.string.msg_status_unread);
                needShow = true;
            }
        } else if (message.status == SIXmppMessage.SendStatus.STATUS_ARRIVED
                || message.status == SIXmppMessage.SendStatus.STATUS_SENT
                || message.status == SIXmppMessage.SendStatus.STATUS_READED) {
            int unread = 0;
            try {
                // noread_count is a string: "3" gives unread 3 and the clickable group-unread text
                // with 3, while "0" gives all read.
                unread = Integer.parseInt(message.noread_count);
            } catch (Exception e) {
                // no read-state answer yet: nothing is shown, unless the message is known read by all
                if (message.status != SIXmppMessage.SendStatus.STATUS_READED) {
                    return;
                }
            }
            // When parsing failed for a READED message, unread stays 0 and the label reads all
            // read.
            if (unread > 0) {
                setText(getContext().getString(R.string.msg_status_group_unread, unread));
                setOnClickListener(this);
            } else {
                setText(R.string.msg_status_all_read);
            }
            needShow = true;
        }
    }

    /**
     * Opens the urge screen for the group members who have not read the message.
     */
    @Override
    public void onClick(View v) {
        // Needs a group id and an Activity context to start for a result; otherwise the click does
        // nothing.
        if (message == null || TextUtils.isEmpty(groupId) || !(getContext() instanceof Activity)) {
            return;
        }
        GroupEntity group = ImData.getInstance().getGroupInfo(groupId);
        if (group == null) {
            return;
        }
        // read_ids holds the read-state reply: {"readlist":[..],"noreadlist":[..]}
        List<String> readIds = new ArrayList<String>();
        try {
            // A missing or malformed read_ids leaves readIds empty, so every member except oneself
            // is treated as unread.
            JSONArray read = new JSONObject(message.read_ids).getJSONArray("readlist");
            for (int i = 0; i < read.length(); i++) {
                readIds.add(read.getString(i));
            }
        } catch (Exception ignored) {
        }
        String me = UserSession.getInstance().getNumber();
        ArrayList<String[]> receivers = new ArrayList<String[]>();
        for (String member : group.getAllMembers()) {
            // Each receiver is a pair {id, display name}, with the id standing in when the name is
            // empty.
            if (!TextUtils.equals(member, me) && !readIds.contains(member)) {
                String name = ImData.getInstance().getUserManager().getDisplayName(member);
                receivers.add(new String[]{member, TextUtils.isEmpty(name) ? member : name});
            }
        }
        Intent intent = new Intent(getContext(), MsgUrgeV2Activity.class);
        intent.putExtra("receiver", receivers);
        intent.putExtra("isGroup", true);
        intent.putExtra("msg", message);
        ((Activity) getContext()).startActivityForResult(intent, REQUEST_URGE);
    }
}
