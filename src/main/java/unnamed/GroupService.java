/*
 * Wraps the group-related server calls. Each public method builds its request with fields(), sends
 * it through post(), and on success reads the answer's JSON via json() and stores the parsed value
 * as the result's data. The join-permission calls also write the value into a GroupTypeDao for the
 * current session's database. queryGroupTypeDetail writes the answer back into the GroupType it
 * was given. A failed result is returned unchanged, with no parsing and no local write.
 */
package unnamed;

import android.content.Context;

import com.ralreno.core.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 群组相关接口（HTTP，经 NetworkInterface 发到 HttpConfig.baseUrl）：群类型、入群权限、二维码。
 * 成功时结果的 data 为解析后的值。
 */
public class GroupService {

    public static final String VERSION = "1.0";

    public Context context;

    public GroupService(Context context) {
        this.context = context;
    }

    /**
     * Posts a request of the given type with the session and mobile fields plus the extra
     * fields. The answer's JSON is left in the result's objects (getJson()).
     */
    public static ApiResult post(Context context, String type, JSONObject fields) {
        NetworkInterface net = new NetworkInterface(context);
        // The base JSON already carries the session and mobile fields. The caller's fields are
        // copied on top of it, so a caller field with the same name replaces the base value.
        JSONObject json = net.buildSessionMobileJson(VERSION, type);
        try {
            if (fields != null) {
                JSONArray names = fields.names();
                for (int i = 0; names != null && i < names.length(); i++) {
                    String name = names.getString(i);
                    json.put(name, fields.get(name));
                }
            }
        } catch (Exception e) {
            // A failure while copying stops the copy at that field and is only logged; the request
            // is still sent with the fields copied so far.
            Log.error(e);
        }
        ApiResult result = net.postJsonResult(HttpConfig.baseUrl, type, VERSION, json);
        // Callers never get null, so they can call isSuccess() on the result without a check.
        return result == null ? new ApiResult("1", "") : result;
    }

    private static JSONObject fields(Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            // Reads the arguments as key/value pairs. A trailing key with no value is dropped and
            // a null value is sent as an empty string, e.g. fields("groupid", "g1", "inright",
            // null) gives {"groupid":"g1","inright":""}.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return json;
    }

    private static JSONObject json(ApiResult result) {
        Object json = result.getJson();
        // An answer whose JSON is missing or is not an object is treated as an empty object, so
        // the callers' opt reads fall back to their defaults instead of failing.
        return json instanceof JSONObject ? (JSONObject) json : new JSONObject();
    }

    private GroupTypeDao dao() {
        // A new DAO on each call, bound to whichever database the current session names at that
        // moment.
        return new GroupTypeDao(UserSession.getInstance().getDatabaseName());
    }

    /**
     * 某企业可建的群类型；data 为 ArrayList<GroupType>
     */
    public ApiResult queryGroupTypes(String companyCode) {
        ApiResult result = post(context, "m1_group_type_query", fields("enter_code", companyCode));
        if (result.isSuccess()) {
            result.setData(parseGroupTypes(json(result).optJSONArray("list")));
        }
        return result;
    }

    /**
     * 全部群类型，用于同步到本地；data 为 ArrayList<GroupType>
     */
    public ApiResult loadGroupTypes() {
        return queryGroupTypes("");
    }

    private static ArrayList<GroupType> parseGroupTypes(JSONArray list) {
        ArrayList<GroupType> types = new ArrayList<GroupType>();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            GroupType type = new GroupType();
            type.id = item.optString("id");
            // An entry with no typeid takes its id as type id, e.g. {"id":"7"} gives id "7" and
            // typeId "7".
            type.typeId = item.optString("typeid", type.id);
            type.name = item.optString("name");
            type.enterType = item.optString("entertype");
            type.desc = item.optString("desc");
            types.add(type);
        }
        return types;
    }

    /**
     * 设置入群权限（2 = 开放）；成功后保存在本地
     */
    public ApiResult updateInRight(String groupId, int inRight) {
        ApiResult result = post(context, "m1_group_inright_set", fields("groupid", groupId, "inright", String.valueOf(inRight)));
        if (result.isSuccess()) {
            dao().saveInRight(groupId, inRight);
        }
        return result;
    }

    /**
     * 查询入群权限；成功时 data 为 Integer，并保存在本地
     */
    public ApiResult queryInRight(String groupId) {
        ApiResult result = post(context, "m1_group_inright_query", fields("groupid", groupId));
        if (result.isSuccess()) {
            // A missing or non-numeric inright reads as 0, and that 0 is also saved locally.
            int inRight = json(result).optInt("inright", 0);
            result.setData(Integer.valueOf(inRight));
            dao().saveInRight(groupId, inRight);
        }
        return result;
    }

    /**
     * 查询群二维码内容；成功时 data 为二维码字符串
     */
    public ApiResult queryQrCode(String groupId) {
        ApiResult result = post(context, "m1_group_qrcode_query", fields("groupid", groupId));
        if (result.isSuccess()) {
            result.setData(json(result).optString("qrcode"));
        }
        return result;
    }

    /**
     * 查询群类型详情，结果写回该类型（企业类型、说明）
     */
    public ApiResult queryGroupTypeDetail(GroupType groupType) {
        // The lookup uses typeId, not id. Each of name, enterType and desc keeps its old value
        // when the answer lacks that key, and id and typeId are never touched.
        ApiResult result = post(context, "m1_group_type_detail", fields("typeid", groupType.typeId));
        if (result.isSuccess()) {
            JSONObject json = json(result);
            groupType.name = json.optString("name", groupType.name);
            groupType.enterType = json.optString("entertype", groupType.enterType);
            groupType.desc = json.optString("desc", groupType.desc);
            result.setData(groupType);
        }
        return result;
    }
}
