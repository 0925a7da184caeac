/*
 * Adds an inRight permission field and server-side group operations to the IM group info. The copy
 * constructor copies each listed field from another group info, and copies inRight only when the
 * source is already a GroupEntity. leave and one_key_destroy post through GroupService and return
 * its result. m1_chatroom_role_set also updates the local owner and member lists, but only after
 * success.
 */
package unnamed;

import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.application.MyApplication;

import org.json.JSONObject;

/**
 * 内存中的群：在群信息之上加入群权限（inRight，2 = 开放），以及退群、解散、设置角色这些操作
 * （HTTP 接口，成功后服务器经 IM 通知各成员）。
 */
public class GroupEntity extends SIXmppGroupInfo {

    public int inRight = 0;

    public GroupEntity() {
    }

    public GroupEntity(SIXmppGroupInfo info) {
        // A null source gives a blank entity with inRight 0.
        if (info == null) {
            return;
        }
        groupid = info.groupid;
        name = info.name;
        members = info.members;
        membersO = info.membersO;
        owners = info.owners;
        ownersO = info.ownersO;
        save = info.save;
        top = info.top;
        thdappid = info.thdappid;
        thdroomid = info.thdroomid;
        roomtype = info.roomtype;
        enterCode = info.enterCode;
        biztype = info.biztype;
        bizcode = info.bizcode;
        dep_id = info.dep_id;
        wspace_url = info.wspace_url;
        mspace_url = info.mspace_url;
        wspaceUrl = info.wspaceUrl;
        mspaceUrl = info.mspaceUrl;
        memberRecords = info.memberRecords;
        if (info instanceof GroupEntity) {
            inRight = ((GroupEntity) info).inRight;
        }
    }

    /**
     * Reads the arguments as key-value pairs; a trailing key with no value is skipped and a null
     * value becomes "". For example, fields("a", null, "b") gives {"a":""}.
     */
    private static JSONObject fields(String... keyValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                json.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 当前用户退出本群
     */
    public ApiResult leave() {
        // The current user's number is sent as the leaving member.
        return GroupService.post(MyApplication.getInstance(), "m1_chatroom_leave",
                fields("groupid", groupid, "onconid", UserSession.getInstance().getNumber()));
    }

    /**
     * 群主一键解散群
     */
    public ApiResult one_key_destroy(String groupId, String ownerId) {
        // Uses the given group and owner ids rather than this entity's own fields.
        return GroupService.post(MyApplication.getInstance(), "m1_chatroom_destroy",
                fields("groupid", groupId, "onconid", ownerId));
    }

    /**
     * Sets a member's role ("owner" or "member"). Returns the server status, "0" on success;
     * the local owner list follows a success.
     */
    public String m1_chatroom_role_set(String memberId, String role) {
        ApiResult result = GroupService.post(MyApplication.getInstance(), "m1_chatroom_role_set",
                fields("groupid", groupid, "memberid", memberId, "role", role));
        // A failed call leaves the local owner and member lists as they were.
        if (result.isSuccess()) {
            // Any role other than "owner" is handled as a move back to ordinary member.
            if ("owner".equals(role)) {
                addOwner(memberId);
                removeMemberOnly(memberId);
            } else {
                removeOwner(memberId);
                addMemberOnly(memberId);
            }
        }
        // Returns only the status string; any message in the result is dropped.
        return result.getStatus();
    }
}
