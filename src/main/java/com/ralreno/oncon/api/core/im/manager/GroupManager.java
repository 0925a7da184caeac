/*
 * Keeps the user's group rooms in step between the server, the local store and the XMPP room
 * sessions. synGroups fetches the full room list over HTTP, saves each room, joins its MUC room
 * and destroys stored rooms the server no longer lists; joinAllRooms rejoins stored rooms after a
 * connect. The other methods apply single changes (owner, member, name, invite) to the stored copy
 * and then tell the group listeners. Listeners are always called on a copy of the registered list,
 * and on the thread that made the change.
 */
package com.ralreno.oncon.api.core.im.manager;

import android.text.TextUtils;
import android.util.Log;

import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.api.core.im.data.IMDataDB;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jxmpp.jid.parts.Resourcepart;

import unnamed.ApiResult;

/**
 * Group rooms: the local store (IMDataDB), the HTTP room operations, joining the MUC rooms at
 * login and telling SIXmppGroupManagerListeners about changes.
 */
public class GroupManager extends BaseManager {

    private static final String TAG = "GroupManager";
    /**
     * Created lazily by the synchronized getInstance; mNetInterface stays null until the inherited
     * init runs.
     */
    private static GroupManager instance;

    public static synchronized GroupManager getInstance() {
        if (instance == null) {
            instance = new GroupManager();
        }
        return instance;
    }

    public void addGroupManagerListener(SIXmppGroupManagerListener listener) {
        ListenerManager.getInstance().addGroupManagerListener(listener);
    }

    public void removeGroupManagerListener(SIXmppGroupManagerListener listener) {
        ListenerManager.getInstance().removeGroupManagerListener(listener);
    }

    /**
     * Copies the list, so a listener may unregister itself during a callback without breaking the
     * loop.
     */
    private static List<SIXmppGroupManagerListener> listeners() {
        return new ArrayList<SIXmppGroupManagerListener>(ListenerManager.getInstance().getGroupManagerListener());
    }

    /** Joins the MUC room of every stored group (nick = own user id). */
    public void joinAllRooms() {
        if (!IMDataDB.getInstance().hasInit()) {
            return;
        }
        for (SIXmppGroupInfo g : IMDataDB.getInstance().group_queryAll()) {
            joinRoom(g.groupid);
        }
    }

    /**
     * Returns true also when the room was already joined, false when the chat helper gives no room
     * or the join throws. The nickname is the own username, "" when no account is set.
     */
    public boolean joinRoom(String groupId) {
        try {
            MultiUserChat muc = SIChatManager.getInstance().getGroupChatWithAdd(groupId);
            if (muc == null) {
                return false;
            }
            if (!muc.isJoined()) {
                muc.join(Resourcepart.from(ConnectionManager.getInstance().getUsername()));
            }
            return true;
        } catch (Exception e) {
            Log.w(TAG, "join " + groupId, e);
            return false;
        }
    }

    /**
     * The room is dropped from the chat helper's map even when leaving it failed, so later lookups
     * do not reuse it.
     */
    private void leaveRoom(String groupId) {
        try {
            MultiUserChat muc = SIChatManager.getInstance().getGroupChat(groupId);
            if (muc != null && muc.isJoined()) {
                muc.leave();
            }
        } catch (Exception e) {
            Log.w(TAG, "leave " + groupId, e);
        }
        SIChatManager.getInstance().mGroupChats.remove(groupId);
    }

    /** Loads the user's rooms from the server into the store, joins them and drops rooms left. */
    public ApiResult synGroups() {
        // Without init, a failed result with status "1" is returned in place of a
        // NullPointerException.
        ApiResult result = mNetInterface == null ? new ApiResult("1", "not initialised") : mNetInterface.chatroom_query(null);
        // A failed or non-list result leaves the store untouched and is returned unchanged.
        if (!result.isSuccess() || !(result.getData() instanceof List)) {
            return result;
        }
        @SuppressWarnings("unchecked")
        List<SIXmppGroupInfo> groups = (List<SIXmppGroupInfo>) result.getData();
        ArrayList<String> ids = new ArrayList<String>();
        for (SIXmppGroupInfo g : groups) {
            ids.add(g.groupid);
            SIXmppGroupInfo old = IMDataDB.getInstance().getGroupById(g.groupid);
            // top and save come from the stored copy, so saving the server's version does not
            // reset them.
            if (old != null) {
                g.top = old.top;
                g.save = old.save;
            }
            IMDataDB.getInstance().insertGroupInfo(g);
            joinRoom(g.groupid);
            // Rooms new to the store fire joinNewGroup; known ones fire queryMember so member
            // lists are reloaded.
            if (old == null) {
                for (SIXmppGroupManagerListener l : listeners()) {
                    l.joinNewGroup(g);
                }
            } else {
                for (SIXmppGroupManagerListener l : listeners()) {
                    l.queryMember(g.groupid);
                }
            }
        }
        // Any stored room missing from the server list is destroyed: store {A, B} with server list
        // {A} removes B and fires leaveGroup for it. An empty server list removes every stored
        // room.
        for (SIXmppGroupInfo g : IMDataDB.getInstance().group_queryAll()) {
            if (!ids.contains(g.groupid)) {
                destroyGroup2(g.groupid);
            }
        }
        return result;
    }

    /** Reloads one room's members from the server. */
    public ApiResult chatroom_members_query(String groupId) {
        // The server answer may hold several groups; each is saved with its local top and save
        // kept and reported through queryMember.
        ApiResult result = mNetInterface.chatroom_query(groupId);
        if (result.isSuccess() && result.getData() instanceof List) {
            for (Object o : (List<?>) result.getData()) {
                SIXmppGroupInfo g = (SIXmppGroupInfo) o;
                SIXmppGroupInfo old = IMDataDB.getInstance().getGroupById(g.groupid);
                if (old != null) {
                    g.top = old.top;
                    g.save = old.save;
                }
                IMDataDB.getInstance().insertGroupInfo(g);
                for (SIXmppGroupManagerListener l : listeners()) {
                    l.queryMember(g.groupid);
                }
            }
        }
        return result;
    }

    /** Creates the room on the server; on success the group gets its id, is stored and joined. */
    public ApiResult createGroup(SIXmppGroupInfo group) {
        String me = ConnectionManager.getInstance().getUsername();
        // The creator is listed as owner and not as a plain member before the request is built.
        if (!TextUtils.isEmpty(me)) {
            group.addOwner(me);
            group.removeMemberOnly(me);
        }
        ApiResult result = mNetInterface.chatroom_create(group);
        // Success counts only with a non-empty String id; success without one is turned into
        // status "1", so callers see a failure and nothing is stored.
        if (result.isSuccess() && result.getData() instanceof String && !TextUtils.isEmpty((String) result.getData())) {
            group.groupid = (String) result.getData();
            IMDataDB.getInstance().insertGroupInfo(group);
            joinRoom(group.groupid);
            for (SIXmppGroupManagerListener l : listeners()) {
                l.joinNewGroup(group);
            }
        } else if (result.isSuccess()) {
            result.setStatus("1");
        }
        return result;
    }

    public ApiResult inviteMembers(SIXmppGroupInfo group, ArrayList<String> numbers, ArrayList<String> enterCodes) {
        ApiResult result = mNetInterface.chatroom_invite(group.groupid, numbers, enterCodes);
        // Members are added locally and listeners told only after the server accepted the invite;
        // the listeners get the same numbers list.
        if (result.isSuccess()) {
            for (String n : numbers) {
                group.addMember(n);
            }
            IMDataDB.getInstance().insertGroupInfo(group);
            for (SIXmppGroupManagerListener l : listeners()) {
                l.joinMember(group.groupid, numbers);
            }
        }
        return result;
    }

    /** The group is gone (dissolved or left): leave the room, drop it and tell the listeners. */
    public void destroyGroup2(String groupId) {
        // Read before deletion, so the listener still gets the room name; "" when the room was not
        // stored.
        SIXmppGroupInfo g = IMDataDB.getInstance().getGroupById(groupId);
        leaveRoom(groupId);
        IMDataDB.getInstance().deleteGroup(groupId);
        for (SIXmppGroupManagerListener l : listeners()) {
            l.leaveGroup(groupId, g == null ? "" : g.name);
        }
    }

    private static String localPart(String jid) {
        // Keeps the part before the first '@': "alice@conf/x" gives "alice", and a value with no
        // '@' is returned whole.
        return jid == null ? null : jid.split("@")[0];
    }

    /**
     * Promotes the user: owner list gains them, plain members lose them; unknown rooms or null
     * users are ignored.
     */
    public void setOwner(String groupId, String userJid) {
        String user = localPart(userJid);
        SIXmppGroupInfo g = IMDataDB.getInstance().getGroupById(groupId);
        if (g == null || user == null) {
            return;
        }
        g.addOwner(user);
        g.removeMemberOnly(user);
        IMDataDB.getInstance().insertGroupInfo(g);
        for (SIXmppGroupManagerListener l : listeners()) {
            l.updRoleType(groupId, user, SIXmppGroupInfo.RoleType.TYPE_OWNER);
        }
    }

    /**
     * Reverse of setOwner: the user leaves the owners and becomes a plain member.
     */
    public void setMember(String groupId, String userJid) {
        String user = localPart(userJid);
        SIXmppGroupInfo g = IMDataDB.getInstance().getGroupById(groupId);
        if (g == null || user == null) {
            return;
        }
        g.removeOwner(user);
        g.addMemberOnly(user);
        IMDataDB.getInstance().insertGroupInfo(g);
        for (SIXmppGroupManagerListener l : listeners()) {
            l.updRoleType(groupId, user, SIXmppGroupInfo.RoleType.TYPE_MEMBER);
        }
    }

    /** A user was added to a stored group. */
    public void addMembers(String groupId, ArrayList<String> users) {
        SIXmppGroupInfo g = IMDataDB.getInstance().getGroupById(groupId);
        if (g == null) {
            return;
        }
        for (String u : users) {
            g.addMember(u);
        }
        IMDataDB.getInstance().insertGroupInfo(g);
        for (SIXmppGroupManagerListener l : listeners()) {
            l.joinMember(groupId, users);
        }
    }

    /** A user left or was removed from a stored group. */
    public void removeMember(String groupId, String user) {
        SIXmppGroupInfo g = IMDataDB.getInstance().getGroupById(groupId);
        if (g == null) {
            return;
        }
        g.removeMember(user);
        IMDataDB.getInstance().insertGroupInfo(g);
        for (SIXmppGroupManagerListener l : listeners()) {
            l.removeMember(groupId, user);
        }
    }

    public void rename(String groupId, String name) {
        // Listeners hear the new name only when the store reports the update succeeded.
        if (IMDataDB.getInstance().groupSetMoreAttributes(groupId, "name", name)) {
            for (SIXmppGroupManagerListener l : listeners()) {
                l.updGroupName(groupId, name);
            }
        }
    }
}
