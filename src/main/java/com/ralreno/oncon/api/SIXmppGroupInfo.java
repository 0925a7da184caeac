package com.ralreno.oncon.api;

import com.ralreno.oncon.api.core.im.manager.GroupManager;

import java.util.ArrayList;

import java.util.HashMap;

import unnamed.ApiResult;

/**
 * A group chat room: id, name and member lists. members/owners hold user ids; membersO/ownersO
 * hold the same users' member records (enter code, name) when the server sent them.
 */
public class SIXmppGroupInfo {

    public enum RoleType {
        TYPE_OWNER, TYPE_MEMBER
    }

    public String groupid;
    public String name;
    public ArrayList<String> members = new ArrayList<String>();
    public ArrayList<SIXmppGroupMember> membersO = new ArrayList<SIXmppGroupMember>();
    public ArrayList<String> owners = new ArrayList<String>();
    public ArrayList<SIXmppGroupMember> ownersO = new ArrayList<SIXmppGroupMember>();
    /** "1" when saved to the contact list. */
    public String save = "0";
    /** "1" when the thread is pinned. */
    public String top = "0";
    public String thdappid = "";
    public String thdroomid = "";
    public String roomtype = "";
    public String enterCode = "";
    public String biztype = "";
    public String bizcode = "";
    public String dep_id = "";
    public String wspace_url = "";
    public String mspace_url = "";
    public String wspaceUrl = "";
    public String mspaceUrl = "";
    /** Member records by user id. */
    public HashMap<String, SIXmppGroupMember> memberRecords = new HashMap<String, SIXmppGroupMember>();

    public SIXmppGroupInfo() {
    }

    public String getGroupId() {
        return groupid;
    }

    public String getGroupName() {
        return name;
    }

    /** The name, or the group id when the group has none. */
    public String getDisplayName() {
        return name == null || name.length() == 0 ? groupid : name;
    }

    /** Owners first, then the other members, without duplicates. */
    public synchronized ArrayList<String> getAllMembers() {
        ArrayList<String> all = new ArrayList<String>(owners);
        for (String m : members) {
            if (!all.contains(m)) {
                all.add(m);
            }
        }
        return all;
    }

    public int getCount() {
        return getAllMembers().size();
    }

    /** Up to four member ids, for the composed group avatar. */
    public ArrayList<String> getMembers4Head() {
        ArrayList<String> all = getAllMembers();
        return new ArrayList<String>(all.subList(0, Math.min(4, all.size())));
    }

    /** The member record of a user, or null when it is not known locally. */
    public synchronized SIXmppGroupMember getMembers(String userId) {
        return userId == null ? null : memberRecords.get(userId);
    }

    public synchronized boolean isOwner(String userId) {
        return owners.contains(userId);
    }

    public synchronized void addOwner(String userId) {
        if (!owners.contains(userId)) {
            owners.add(userId);
        }
    }

    public synchronized void removeOwner(String userId) {
        owners.remove(userId);
    }

    /** Adds a plain member unless the user is already in the group. */
    public synchronized void addMember(String userId) {
        if (!owners.contains(userId) && !members.contains(userId)) {
            members.add(userId);
        }
    }

    public synchronized void addMemberOnly(String userId) {
        if (!members.contains(userId)) {
            members.add(userId);
        }
    }

    /** Removes the user from the group (members and owners). */
    public synchronized void removeMember(String userId) {
        members.remove(userId);
        owners.remove(userId);
    }

    public synchronized void removeMemberOnly(String userId) {
        members.remove(userId);
    }

    /** Creates this group on the server (name, members) and joins it. */
    public ApiResult group_add() {
        return GroupManager.getInstance().createGroup(this);
    }

    /** Invites users into this group; enterCodes are parallel to numbers. */
    public ApiResult inviteMembers(ArrayList<String> numbers, ArrayList<String> enterCodes) {
        return GroupManager.getInstance().inviteMembers(this, numbers, enterCodes);
    }
}
