/*
 * Wraps four conference requests of the HTTP API. Each builds a session JSON for its type and
 * VERSION with buildSessionMobileJson, adds its own fields with null turned into "", and posts it
 * to ApiClient.commonHttps through postJsonResult. It then takes the first returned object as the
 * JSON answer and, only on success, stores the parsed value with setData. An error while filling
 * the request is logged and the request is still sent. Conference objects are built by
 * ConfInfo.fromJson.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The conference calls of the app's HTTP API (base ApiClient.commonHttps). Each answer is the
 * usual {"status","desc",...}; the data a call returns is put in ApiResult.getData().
 */
public class ConfHttpApi extends NetworkInterface {
    /**
     * Sent as the version of every request here; each TYPE_ constant names one call and is passed
     * both to the JSON builder and to postJsonResult.
     */
    public static final String VERSION = "1.0";
    public static final String TYPE_QUERY_HANDLED = "conf_query_handled";
    public static final String TYPE_QUERY_INFO = "conf_query_info";
    public static final String TYPE_REPLY_INVITE = "conf_reply_invite";
    public static final String TYPE_LIST = "conf_list";

    public ConfHttpApi(Context context) {
        super(context);
    }

    /**
     * The answer is the first of the result's objects. It is null when there are none or the first
     * is not a JSONObject, and then callers leave the data unset.
     */
    private JSONObject answer(ApiResult result) {
        Object[] objects = result.getObjects();
        return objects != null && objects.length > 0 && objects[0] instanceof JSONObject ? (JSONObject) objects[0] : null;
    }

    /** Whether the invite was already answered on another terminal: data Boolean ("handled" "1"). */
    public ApiResult queryConfHandled(String meetingId, String bizId) {
        JSONObject json = buildSessionMobileJson(VERSION, TYPE_QUERY_HANDLED);
        try {
            json.put("meetingId", StringUtil2.nullToEmpty(meetingId));
            json.put("bizId", StringUtil2.nullToEmpty(bizId));
        } catch (Exception e) {
            com.ralreno.core.util.Log.error(TAG, e);
        }
        ApiResult result = postJsonResult(ApiClient.commonHttps, TYPE_QUERY_HANDLED, VERSION, json);
        JSONObject answer = answer(result);
        if (result.isSuccess() && answer != null) {
            // The data is true only for the exact text "1"; any other value, or no "handled" key,
            // gives false.
            result.setData("1".equals(answer.optString("handled")));
        }
        return result;
    }

    /** The conference's info and (with members true) its members: data ConfInfo. */
    public ApiResult queryConfInfo(String confId, boolean members, String source) {
        JSONObject json = buildSessionMobileJson(VERSION, TYPE_QUERY_INFO);
        try {
            json.put("confId", StringUtil2.nullToEmpty(confId));
            // The members flag is sent as "1" or "0", and the source is sent under the key "from".
            json.put("members", members ? "1" : "0");
            json.put("from", StringUtil2.nullToEmpty(source));
        } catch (Exception e) {
            com.ralreno.core.util.Log.error(TAG, e);
        }
        ApiResult result = postJsonResult(ApiClient.commonHttps, TYPE_QUERY_INFO, VERSION, json);
        JSONObject answer = answer(result);
        if (result.isSuccess() && answer != null) {
            // A successful answer without a "conf" object gets status "1" and no data, so
            // reloadMembers, which needs a ConfInfo, keeps its old list.
            JSONObject conf = answer.optJSONObject("conf");
            if (conf != null) {
                result.setData(ConfInfo.fromJson(conf));
            } else {
                result.setStatus("1");
            }
        }
        return result;
    }

    /** Accept ("1", mic on) or decline ("0") an invite; data the server's "data" text ("SEND_MSG" asks for the IM 179). */
    public ApiResult replyConfInvite(String meetingId, String bizId, String muteAudio) {
        JSONObject json = buildSessionMobileJson(VERSION, TYPE_REPLY_INVITE);
        try {
            json.put("meetingId", StringUtil2.nullToEmpty(meetingId));
            json.put("bizId", StringUtil2.nullToEmpty(bizId));
            json.put("muteAudio", StringUtil2.nullToEmpty(muteAudio));
        } catch (Exception e) {
            com.ralreno.core.util.Log.error(TAG, e);
        }
        ApiResult result = postJsonResult(ApiClient.commonHttps, TYPE_REPLY_INVITE, VERSION, json);
        JSONObject answer = answer(result);
        // The data is set only when the answer has a "data" key; otherwise it stays unset even on
        // success.
        if (result.isSuccess() && answer != null && answer.has("data")) {
            result.setData(answer.optString("data"));
        }
        return result;
    }

    /** The ongoing conferences the user is in: data List<ConfInfo>. */
    public ApiResult getConfList() {
        JSONObject json = buildSessionMobileJson(VERSION, TYPE_LIST);
        ApiResult result = postJsonResult(ApiClient.commonHttps, TYPE_LIST, VERSION, json);
        JSONObject answer = answer(result);
        if (result.isSuccess() && answer != null) {
            // On success the data is always a list, which is empty when "confs" is absent; array
            // entries that are not objects are skipped.
            List<ConfInfo> list = new ArrayList<>();
            JSONArray confs = answer.optJSONArray("confs");
            if (confs != null) {
                for (int i = 0; i < confs.length(); i++) {
                    JSONObject o = confs.optJSONObject(i);
                    if (o != null) {
                        list.add(ConfInfo.fromJson(o));
                    }
                }
            }
            result.setData(list);
        }
        return result;
    }
}
