/*
 * Callbacks for group events, each keyed by group id: role and name changes, members removed or
 * joined, leaving a group, joining a new one, and requests to refresh one group's members or all
 * groups.
 */
package com.ralreno.oncon.api;

import java.util.ArrayList;

/** Group changes pushed by the IM server (joins, leaves, roles, names). */
public interface SIXmppGroupManagerListener {
    void updRoleType(String groupId, String onconId, SIXmppGroupInfo.RoleType roleType);

    void updGroupName(String groupId, String groupName);

    void removeMember(String groupId, String onconId);

    void queryMember(String groupId);

    void queryAllGroups();

    void leaveGroup(String groupId, String groupName);

    void joinNewGroup(SIXmppGroupInfo groupInfo);

    void joinMember(String groupId, ArrayList<String> onconids);
}
