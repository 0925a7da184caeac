/*
 * Builds IM requests for the app API, posts them and turns the replies into results. Each public
 * method gets a session body from request, adds its own fields and sends it through post, which
 * parses the reply and keeps a JSON object body as the result's data. Some methods then replace
 * that data with a typed list or a group id, and two return plain text or a list instead of an
 * ApiResult. Exceptions thrown while building or posting become an ApiResult with code "1" and the
 * exception message, or an empty string or list. Requests go to common_https, which is empty until
 * other code assigns it.
 */
package com.ralreno.oncon.api.core.im.network;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.oncon.api.ChatNodisturb;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.core.UserNetInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.NetworkInterface;

/**
 * HTTP calls of the IM core on the app API (base URL common_https, set from the server
 * config). Every call posts {version,id,type,action,sessionid,...} and reads status "0".
 */
public class NetInterface extends NetworkInterface {

    /**
     * Static and mutable, so all instances post to whatever value was assigned last; an empty
     * value is handed to postJson unchanged.
     */
    public static String common_https = "";

    /**
     * Sent as the protocol version both in the session body and in each post.
     */
    public static final String VERSION = "1.0";

    /**
     * Takes the context that the OnconIMCore singleton holds at construction time.
     */
    public NetInterface() {
        this(OnconIMCore.getInstance().getContext());
    }

    public NetInterface(Context context) {
        super(context);
    }

    /**
     * Starts every request body from the session JSON for this type and version; callers add their
     * own fields to the returned object.
     */
    private JSONObject request(String type) {
        return buildSessionJson(VERSION, type);
    }

    /**
     * Posts the body to common_https under the given type. When the parsed object is a JSON object
     * it becomes the data; otherwise the data is left as parseResponse set it.
     */
    private ApiResult post(String type, JSONObject json) {
        ApiResult result = parseResponse(postJson(common_https, type, VERSION, json));
        Object o = result.getObject();
        if (o instanceof JSONObject) {
            result.setData(o);
        }
        return result;
    }

    /**
     * Gives an empty JSONObject when the data is missing or not a JSON object, so callers can use
     * opt methods without null checks, and a failed reply reads as having no fields.
     */
    private static JSONObject body(ApiResult result) {
        return result.getData() instanceof JSONObject ? (JSONObject) result.getData() : new JSONObject();
    }

    /** Registers (action "register") or removes ("unregister") a vendor push token. */
    public ApiResult report_terminal_info(String onconAppId, String userId, String otherAppId, String token,
                                          String account, String action) {
        try {
            JSONObject json = request("report_terminal_info");
            json.put("oncon_appid", onconAppId);
            json.put("userid", userId);
            json.put("appid", otherAppId);
            json.put("token", token);
            json.put("account", account);
            json.put("opt", action);
            // The network type is read from UserNetInfo at call time, not cached.
            json.put("nettype", UserNetInfo.getInstance().getNetType());
            return post("report_terminal_info", json);
        } catch (Exception e) {
            return new ApiResult("1", e.getMessage());
        }
    }

    /** The user's no-disturb settings; data is a List of ChatNodisturb. */
    public ApiResult queryChatNodisturb(String userId, String userAccount) {
        try {
            JSONObject json = request("query_chat_nodisturb");
            json.put("userid", userId);
            json.put("account", userAccount);
            ApiResult result = post("query_chat_nodisturb", json);
            // Data is swapped for the typed list only on success; a failed result keeps the raw
            // body.
            if (result.isSuccess()) {
                List<ChatNodisturb> list = new ArrayList<ChatNodisturb>();
                JSONArray arr = body(result).optJSONArray("list");
                for (int i = 0; arr != null && i < arr.length(); i++) {
                    JSONObject o = arr.getJSONObject(i);
                    ChatNodisturb n = new ChatNodisturb();
                    n.dst = o.optString("dst", "");
                    // dsttype is an ordinal into SIXmppThreadInfo.Type, and a missing value maps
                    // to ALL. An out-of-range number throws, and the catch turns the whole query
                    // into a code "1" result.
                    n.dstType = SIXmppThreadInfo.Type.values()[o.optInt("dsttype", SIXmppThreadInfo.Type.ALL.ordinal())];
                    // A missing nodisturb flag defaults to "1", and missing times become empty
                    // strings.
                    n.nodisturb = o.optString("nodisturb", "1");
                    n.startTime = o.optString("starttime", "");
                    n.endTime = o.optString("endtime", "");
                    list.add(n);
                }
                result.setData(list);
            }
            return result;
        } catch (Exception e) {
            return new ApiResult("1", e.getMessage());
        }
    }

    /**
     * Sends the thread type as its enum ordinal, the same form queryChatNodisturb reads back, so
     * reordering Type changes what is stored.
     */
    public ApiResult setChatNodisturb(ChatNodisturb n) {
        try {
            JSONObject json = request("set_chat_nodisturb");
            json.put("dst", n.dst);
            json.put("dsttype", n.dstType.ordinal());
            json.put("nodisturb", n.nodisturb);
            // Null times are sent as empty strings, because putting null into a JSONObject would
            // drop the key.
            json.put("starttime", n.startTime == null ? "" : n.startTime);
            json.put("endtime", n.endTime == null ? "" : n.endTime);
            return post("set_chat_nodisturb", json);
        } catch (Exception e) {
            return new ApiResult("1", e.getMessage());
        }
    }

    /**
     * Read state of a group message: the reply body as JSON text ({"readlist":[..],"noreadlist":[..]}),
     * or "" on failure.
     */
    public String query_groupmsg_state(String groupId, SIXmppMessage message) {
        try {
            JSONObject json = request("query_groupmsg_state");
            json.put("groupid", groupId);
            json.put("msgid", message.id);
            ApiResult result = post("query_groupmsg_state", json);
            if (!result.isSuccess()) {
                return "";
            }
            JSONObject b = body(result);
            JSONObject state = new JSONObject();
            // Missing arrays become empty ones, so the text always has both keys; a body with only
            // readlist yields {"readlist":[...],"noreadlist":[]}.
            state.put("readlist", b.optJSONArray("readlist") == null ? new JSONArray() : b.optJSONArray("readlist"));
            state.put("noreadlist", b.optJSONArray("noreadlist") == null ? new JSONArray() : b.optJSONArray("noreadlist"));
            return state.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** A stored group message by id; data is the reply JSON with data.body. */
    public ApiResult get_group_msg(String userId, SIXmppMessage msg) {
        return getMsg("get_group_msg", userId, msg);
    }

    public ApiResult get_p2p_msg(String userId, SIXmppMessage msg) {
        return getMsg("get_p2p_msg", userId, msg);
    }

    /**
     * Shared by get_group_msg and get_p2p_msg, which differ only in the request type; the reply
     * body is returned unchanged as data.
     */
    private ApiResult getMsg(String type, String userId, SIXmppMessage msg) {
        try {
            JSONObject json = request(type);
            json.put("userid", userId);
            json.put("msgid", msg.id);
            json.put("from", msg.from);
            json.put("to", msg.to);
            return post(type, json);
        } catch (Exception e) {
            return new ApiResult("1", e.getMessage());
        }
    }

    /** Read/view notices (type-23 records) of the user's recent messages. */
    public ArrayList<String> get_msg_status() {
        // Created before the try, so every path, exceptions included, returns a non-null list.
        ArrayList<String> list = new ArrayList<String>();
        try {
            JSONObject json = request("get_msg_status");
            ApiResult result = post("get_msg_status", json);
            // The body is read even on failure, but the loop also checks isSuccess, so a failed
            // reply gives an empty list.
            JSONArray arr = body(result).optJSONArray("list");
            for (int i = 0; result.isSuccess() && arr != null && i < arr.length(); i++) {
                // If an entry throws partway through, the entries already added are still
                // returned.
                list.add(arr.getString(i));
            }
        } catch (Exception e) {
            // an unreadable reply counts as no notices
        }
        return list;
    }

    /** Urges a message by SMS or call; chatType "1" one-to-one, "2" group. */
    public ApiResult urgent_notify(String appId, String messageId, String content, String type, String fromMobile,
                                   String toMobile, String enterCode, String chatType) {
        try {
            JSONObject json = request("urgent_notify");
            json.put("appid", appId);
            json.put("msgid", messageId);
            json.put("content", content);
            // The caller's type goes out as notifytype, separate from the request type
            // urgent_notify.
            json.put("notifytype", type);
            json.put("from", fromMobile);
            json.put("to", toMobile);
            json.put("enter_code", enterCode);
            json.put("chattype", chatType);
            return post("urgent_notify", json);
        } catch (Exception e) {
            return new ApiResult("1", e.getMessage());
        }
    }

    /** Creates a group room with members (owner is the caller); data is the new group id. */
    public ApiResult chatroom_create(SIXmppGroupInfo group) {
        try {
            JSONObject json = request("chatroom_create");
            // Null name, room type and enter code are sent as empty strings rather than dropped.
            json.put("name", group.name == null ? "" : group.name);
            json.put("roomtype", group.roomtype == null ? "" : group.roomtype);
            json.put("enter_code", group.enterCode == null ? "" : group.enterCode);
            json.put("members", new JSONArray(group.getAllMembers()));
            ApiResult result = post("chatroom_create", json);
            if (result.isSuccess()) {
                // On success the data becomes the groupid string, or an empty string when the
                // reply lacks it, since optString defaults to empty.
                result.setData(body(result).optString("groupid"));
            }
            return result;
        } catch (Exception e) {
            return new ApiResult("1", e.getMessage());
        }
    }

    public ApiResult chatroom_invite(String groupId, List<String> members, List<String> enterCodes) {
        try {
            JSONObject json = request("chatroom_invite");
            json.put("groupid", groupId);
            json.put("members", new JSONArray(members));
            // A null enterCodes list is sent as an empty array.
            json.put("enter_codes", new JSONArray(enterCodes == null ? new ArrayList<String>() : enterCodes));
            return post("chatroom_invite", json);
        } catch (Exception e) {
            return new ApiResult("1", e.getMessage());
        }
    }

    /**
     * The rooms of the user with members: data is a List of SIXmppGroupInfo
     * ({"list":[{"groupid","name","owners":[..],"members":[..],"roomtype",...}]}).
     */
    public ApiResult chatroom_query(String groupId) {
        try {
            JSONObject json = request("chatroom_query");
            // The groupid key is sent only when groupId is non-empty; otherwise the request
            // carries only the session fields.
            if (!TextUtils.isEmpty(groupId)) {
                json.put("groupid", groupId);
            }
            ApiResult result = post("chatroom_query", json);
            if (result.isSuccess()) {
                List<SIXmppGroupInfo> groups = new ArrayList<SIXmppGroupInfo>();
                JSONArray arr = body(result).optJSONArray("list");
                for (int i = 0; arr != null && i < arr.length(); i++) {
                    JSONObject o = arr.getJSONObject(i);
                    SIXmppGroupInfo g = new SIXmppGroupInfo();
                    // Absent string fields become empty strings through optString, not null.
                    g.groupid = o.optString("groupid");
                    g.name = o.optString("name");
                    g.roomtype = o.optString("roomtype");
                    g.enterCode = o.optString("enter_code");
                    g.thdappid = o.optString("thdappid");
                    g.thdroomid = o.optString("thdroomid");
                    g.biztype = o.optString("biztype");
                    g.bizcode = o.optString("bizcode");
                    g.dep_id = o.optString("dep_id");
                    JSONArray owners = o.optJSONArray("owners");
                    for (int k = 0; owners != null && k < owners.length(); k++) {
                        // Owners are added straight to the owners list, while members go through
                        // addMember, so whatever addMember does applies only to members.
                        g.owners.add(owners.getString(k));
                    }
                    JSONArray members = o.optJSONArray("members");
                    for (int k = 0; members != null && k < members.length(); k++) {
                        g.addMember(members.getString(k));
                    }
                    groups.add(g);
                }
                // Data is replaced with the group list only on success; a failed result keeps the
                // raw body.
                result.setData(groups);
            }
            return result;
        } catch (Exception e) {
            return new ApiResult("1", e.getMessage());
        }
    }
}
