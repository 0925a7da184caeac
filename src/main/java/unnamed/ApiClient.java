/*
 * Each request method posts a named request with key/value parameters through the inherited post
 * and, on success, swaps the raw data for a typed object or copies a result code; failed results
 * come back unchanged. The two head-image queries return the raw JSON body instead. The static
 * address and domain strings are configuration writable from outside.
 */
package unnamed;

import android.content.Context;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.MoreFragmentAppGroupData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.SMSTemplateData;
import com.ralreno.oncon.data.UserInfoData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 个人资料、头像、我的应用、短信模板、位置监控等接口 (POST JSON 到 commonHttps 地址模板).
 * 服务器返回 {status, desc, data}; 解析后的数据放在 ApiResult.getData().
 */
public class ApiClient extends ApiRequest {

    /** 接口地址模板: ${NAME} 为接口类型, ${VERSION} 为版本; 由服务器配置或测试改写 */
    public static String commonHttps = "http://127.0.0.1:8080/api/${NAME}?version=${VERSION}&m=";
    public static String sipDomain = "";
    public static String imDomain = "";
    public static String conferenceDomain = "";

    public ApiClient(Context context) {
        super(context);
    }

    /**
     * Null when the data is absent or not a JSON object, which callers treat as missing fields.
     */
    private static JSONObject dataObject(ApiResult result) {
        return result.getData() instanceof JSONObject ? (JSONObject) result.getData() : null;
    }

    /** 查询昵称: data 为昵称 */
    public ApiResult getNickname(String mobile) {
        // Parameters go as alternating name and value strings.
        ApiResult result = post("query_nickname", params("mobile", mobile));
        if (result.isSuccess()) {
            Object data = result.getData();
            // A JSON object yields its nickname field or ""; anything else is stringified, so null
            // data becomes the text "null".
            result.setData(data instanceof JSONObject ? ((JSONObject) data).optString("nickname", "") : String.valueOf(data));
        }
        return result;
    }

    public ApiResult queryNickname(String mobile) {
        return getNickname(mobile);
    }

    /** 修改性别或地区(空值不改): data 为 UserInfoData */
    public ApiResult updateUserInfo(String sex, String district) {
        ApiResult result = post("update_userinfo", params("mobile", UserSession.getInstance().getMobile(),
                "sex", sex, "district", district));
        if (result.isSuccess()) {
            JSONObject obj = dataObject(result);
            UserInfoData info = new UserInfoData();
            // Each field falls back to the value sent when the server omits it or data is not an
            // object; district_zh_cn falls back to the resolved district, so sending district "a"
            // with reply {} gives "a" for both.
            info.sex = obj != null ? obj.optString("sex", sex) : sex;
            info.district = obj != null ? obj.optString("district", district) : district;
            info.district_zh_cn = obj != null ? obj.optString("district_zh_cn", info.district) : info.district;
            result.setData(info);
        }
        return result;
    }

    /** 位置监控权限: status "1" 为成功, result "1" 有权限 "0" 无 */
    public ApiResult queryLocMonitorAuth(String account) {
        return withResult(post("query_locmonitor_auth", params("account", account)));
    }

    /** 位置监控开关: status "1" 为成功, result "1" 开 "0"/"2" 关 */
    public ApiResult queryLocMonitorState(String account) {
        return withResult(post("query_locmonitor_state", params("account", account)));
    }

    /** 设置位置监控开关("1" 开, "0" 关): status "1" 为成功 */
    public ApiResult updateLocMonitorState(String account, String state) {
        return withResult(post("update_locmonitor_state", params("account", account, "state", state)));
    }

    /**
     * Reads result from the whole response body, not from data; a missing key gives "", and a
     * non-object body leaves the result untouched.
     */
    private static ApiResult withResult(ApiResult result) {
        Object body = result.getObject();
        if (body instanceof JSONObject) {
            result.setResult(((JSONObject) body).optString("result", ""));
        }
        return result;
    }

    /** 头像是否有更新: 返回服务器的 JSON {status, flag("0" 有更新)}, 无应答为 null */
    public JSONObject queryHeadUpdate(String type, String mobile, String timestamp, String token) {
        // the head type goes as "headtype": "type" names the request
        ApiResult result = post("query_head_update", params("headtype", type, "mobile", mobile,
                "timestamp", timestamp, "token", token));
        // Returns the whole body, status included, not the unwrapped data.
        return result.getObject() instanceof JSONObject ? (JSONObject) result.getObject() : null;
    }

    /** 头像图片列表: 返回服务器的 JSON {status, timestamp, imglist[{sizetype, photo_content}]}, 无应答为 null */
    public JSONObject getHeadImages(String mobile, String type, String token) {
        ApiResult result = post("query_head_images", params("mobile", mobile, "headtype", type, "token", token));
        return result.getObject() instanceof JSONObject ? (JSONObject) result.getObject() : null;
    }

    /** "我的"页应用分组: data 为 ArrayList&lt;MoreFragmentAppGroupData&gt; */
    public ApiResult queryMeApps(String mobile) {
        ApiResult result = post("query_me_apps", params("mobile", mobile));
        if (result.isSuccess()) {
            // On success data is always a list, empty when list is missing; non-object entries are
            // skipped and a group without apps gets an empty app list.
            ArrayList<MoreFragmentAppGroupData> groups = new ArrayList<MoreFragmentAppGroupData>();
            JSONObject obj = dataObject(result);
            JSONArray list = obj != null ? obj.optJSONArray("list") : null;
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject g = list.optJSONObject(i);
                if (g == null) {
                    continue;
                }
                MoreFragmentAppGroupData group = new MoreFragmentAppGroupData();
                group.groupName = g.optString("groupName", "");
                group.groupDatas = new ArrayList<PersonAppData>();
                JSONArray apps = g.optJSONArray("apps");
                for (int j = 0; apps != null && j < apps.length(); j++) {
                    JSONObject a = apps.optJSONObject(j);
                    if (a != null) {
                        PersonAppData app = new PersonAppData();
                        app.parseFromJson(a);
                        group.groupDatas.add(app);
                    }
                }
                groups.add(group);
            }
            result.setData(groups);
        }
        return result;
    }

    /** 邀请短信模板: data 为 SMSTemplateData */
    public ApiResult querySmsTemplate(String account, int type) {
        // type is sent as its decimal string under templatetype.
        ApiResult result = post("query_sms_template", params("account", account, "templatetype", String.valueOf(type)));
        JSONObject obj = dataObject(result);
        // Unlike the methods above, a success whose data is not an object keeps its original data.
        if (result.isSuccess() && obj != null) {
            SMSTemplateData data = new SMSTemplateData();
            data.text = obj.optString("text", "");
            data.href = obj.optString("href", "");
            result.setData(data);
        }
        return result;
    }

    /** 应用详情: data 为补全后的 app (PersonAppData) */
    public ApiResult getAppDetail(String enterCode, PersonAppData app) {
        // app must be non-null because its app_id goes into the request; on success it is filled
        // in place and returned as data.
        ApiResult result = post("query_app_detail", params("enter_code", enterCode, "app_id", app.app_id,
                "mobile", UserSession.getInstance().getMobile()));
        JSONObject obj = dataObject(result);
        if (result.isSuccess() && obj != null) {
            try {
                // Parses a nested app object when present, else the data object itself; a parse
                // error is logged and the possibly partly filled app is still returned as success.
                app.parseFromJson(obj.has("app") ? obj.getJSONObject("app") : obj);
            } catch (Exception e) {
                Log.error(TAG, e);
            }
            result.setData(app);
        }
        return result;
    }
}
