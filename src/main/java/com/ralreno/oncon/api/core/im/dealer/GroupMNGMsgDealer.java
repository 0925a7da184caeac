package com.ralreno.oncon.api.core.im.dealer;

import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.GroupManager;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;
import com.ralreno.oncon.api.core.im.manager.MsgManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;

/**
 * Group management notices: "m1_chatroom_msg@@@ralreno-oncon@@@v1.0|||groupid=G|||opt=OPT|||
 * operator=U|||members=a,b|||name=N" with OPT join, kick, quit, rename or dissolve; and MUC
 * subject changes (group renamed).
 */
public class GroupMNGMsgDealer extends BaseMsgDealer {

    public void handleGroupMNGMsg(Message message) {
        // The trimmed body is split into fields such as groupid, opt, operator, members, name,
        // thdappid and thdroomid.
        HashMap<String, String> map = OnconIMMessage.parseExtMsg(OnconIMMessage.getMsgBody(message).trim());
        String groupId = map.get("groupid");
        String opt = map.get("opt");
        // With no group id or operation nothing can be applied, but the notice is still
        // acknowledged.
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(opt)) {
            sendFeedbackMessage(message);
            return;
        }
        String me = ConnectionManager.getInstance().getUsername();
        ArrayList<String> members = new ArrayList<String>();
        if (!TextUtils.isEmpty(map.get("members"))) {
            // Members arrive as a comma list, e.g. "a,b" gives [a, b]; an empty or missing field
            // leaves the list empty, so the join and kick loops do nothing.
            members.addAll(Arrays.asList(map.get("members").split(",")));
        }
        GroupManager gm = GroupManager.getInstance();
        if ("join".equals(opt)) {
            if (members.contains(me) && IMDataDB.getInstance().getGroupById(groupId) == null) {
                handleJoinGroupMessage(groupId, me, map.get("name"), map.get("thdappid"), map.get("thdroomid"));
            } else {
                gm.addMembers(groupId, members);
            }
        } else if ("kick".equals(opt) || "quit".equals(opt)) {
            for (String m : members) {
                if (m.equals(me)) {
                    gm.destroyGroup2(groupId);
                } else {
                    gm.removeMember(groupId, m);
                }
            }
        } else if ("rename".equals(opt)) {
            gm.rename(groupId, map.get("name"));
        } else if ("dissolve".equals(opt)) {
            gm.destroyGroup2(groupId);
        }

        // A null message is still acknowledged, after the group change has already been applied.
        SIXmppMessage msg = OnconIMMessage.createSIXmppMessageBySmackMessage(message, SIXmppMessage.SourceType.SYSTEM_MESSAGE);
        if (msg == null) {
            sendFeedbackMessage(message);
            return;
        }
        // The thread is the group id, whoever sent the stanza.
        msg.to = groupId;
        msg.chatType = SIXmppThreadInfo.Type.GROUP;
        if (IMDataDB.getInstance().getGroupById(groupId) == null) {
            // I am no longer in the group: the notice is told but no thread is kept for it.
            MsgManager.notifyReceiveMessage(groupId, msg);
            sendFeedbackMessage(message);
            return;
        }
        // notice false stores the management notice without counting it as new; feedback true
        // sends the client receipt.
        handleReceivedMessage(groupId, groupId, msg, message, false, SIXmppThreadInfo.Type.GROUP, true);
    }

    /** A room subject change is the group's new name. */
    public void handleGroupSubjectMsg(Message message) {
        if (message.getFrom() == null || message.getSubject() == null) {
            return;
        }
        String groupId = message.getFrom().toString().split("@")[0];
        SIXmppGroupInfo g = IMDataDB.getInstance().getGroupById(groupId);
        // Only a stored group whose name differs is renamed, so a repeated subject causes no
        // rename.
        if (g != null && !message.getSubject().equals(g.name)) {
            GroupManager.getInstance().rename(groupId, message.getSubject());
        }
    }

    /**
     * I was added to a group: its members are loaded from the server, the third-party ids kept,
     * the room joined and the listeners told.
     */
    public void handleJoinGroupMessage(String groupId, String user, String groupName, String thdappid, String thdroomid) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        // The member query is issued before the stored record is read or created.
        GroupManager.getInstance().chatroom_members_query(groupId);
        SIXmppGroupInfo g = IMDataDB.getInstance().getGroupById(groupId);
        // A group not stored yet starts with just the given user as member.
        if (g == null) {
            g = new SIXmppGroupInfo();
            g.groupid = groupId;
            g.name = groupName;
            g.addMember(user);
        }
        if (!TextUtils.isEmpty(groupName)) {
            g.name = groupName;
        }
        // Null third-party ids become empty strings, and they overwrite earlier values even for an
        // existing group.
        g.thdappid = thdappid == null ? "" : thdappid;
        g.thdroomid = thdroomid == null ? "" : thdroomid;
        // The record is written before the room is joined and the listeners are told.
        IMDataDB.getInstance().insertGroupInfo(g);
        GroupManager.getInstance().joinRoom(groupId);
        // The listeners are copied so one that registers or unregisters during the loop does not
        // disturb the iteration.
        ArrayList<SIXmppGroupManagerListener> listeners = new ArrayList<SIXmppGroupManagerListener>(
                ListenerManager.getInstance().getGroupManagerListener());
        for (SIXmppGroupManagerListener l : listeners) {
            l.joinNewGroup(g);
        }
    }
}
