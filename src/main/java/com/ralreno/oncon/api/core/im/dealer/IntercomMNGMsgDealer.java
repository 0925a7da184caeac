/*
 * Applies an intercom notice that has already been made into a message. It parses the text, picks
 * the thread and chat type, and passes start, member change or end to IntercomManager; only a
 * start is stored.
 */
package com.ralreno.oncon.api.core.im.dealer;

import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.IntercomManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;

/**
 * Intercom notices (ext type 6): subtype 1 started (stored as a new message), 2 members changed,
 * 3 ended. Thread: groupid, else the operator; members: comma list.
 */
public class IntercomMNGMsgDealer extends BaseMsgDealer {

    public void handleMessage(SIXmppMessage msg, Message message) {
        if (msg == null) {
            return;
        }
        HashMap<String, String> map = OnconIMMessage.parseExtMsg(msg.textContent);
        String groupId = map.get("groupid");
        SIXmppThreadInfo.Type type = TextUtils.isEmpty(groupId) ? SIXmppThreadInfo.Type.P2P : SIXmppThreadInfo.Type.GROUP;
        // Example: no groupid and operator u1 gives thread u1, P2P; groupid g1 gives thread g1,
        // GROUP, whatever the operator.
        String thread = TextUtils.isEmpty(groupId) ? (TextUtils.isEmpty(map.get("operator")) ? msg.from : map.get("operator")) : groupId;
        ArrayList<String> members = new ArrayList<String>();
        if (!TextUtils.isEmpty(map.get("members"))) {
            members.addAll(Arrays.asList(map.get("members").split(",")));
        }
        String subtype = map.get("subtype");
        if ("1".equals(subtype)) {
            if (!TextUtils.isEmpty(map.get("operator"))) {
                // For a start notice, the operator replaces the stanza sender as the stored
                // sender.
                msg.from = map.get("operator");
            }
            setNewMsgFlag(msg);
            msg.chatType = type;
            if (IMDataDB.getInstance().hasInit()) {
                // The message is stored before IntercomManager.start gets the same msg. Unknown
                // subtypes do nothing, and this dealer sends no receipt.
                IMDataDB.getInstance().insertMessage(thread, thread, msg, type);
            }
            IntercomManager.getInstance().start(thread, type, members, msg);
        } else if ("2".equals(subtype)) {
            IntercomManager.getInstance().updateMembers(thread, type, members);
        } else if ("3".equals(subtype)) {
            IntercomManager.getInstance().end(thread, type);
        }
    }
}
