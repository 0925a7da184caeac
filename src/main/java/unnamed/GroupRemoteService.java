/*
 * Builds JSON bodies for group and member queries and posts them through GroupService with the
 * stored context.
 */
package unnamed;

import android.content.Context;

/**
 * 从服务器查询群信息和群成员信息（HTTP）；结果的 getJson() 为服务器返回的 JSON
 */
public class GroupRemoteService {

    public Context context;

    public GroupRemoteService(Context context) {
        this.context = context;
    }

    public ApiResult queryGroupInfo(String groupId) {
        org.json.JSONObject fields = new org.json.JSONObject();
        // If building the fields fails, the request is still sent with whatever fields were set.
        try {
            fields.put("groupid", groupId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return GroupService.post(context, "m1_group_info_query", fields);
    }

    public ApiResult queryMemberInfo(String groupId, String memberId) {
        org.json.JSONObject fields = new org.json.JSONObject();
        try {
            fields.put("groupid", groupId);
            fields.put("memberid", memberId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sends both the group id and the member id, so the query is scoped to one member of that
        // group.
        return GroupService.post(context, "m1_group_member_query", fields);
    }
}
