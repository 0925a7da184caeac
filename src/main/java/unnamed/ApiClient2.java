/*
 * Each call posts through ApiRequest.post with parameters taken from the UserSession singleton and
 * blocks until the reply arrives. The two login queries replace a successful JSON-object data with
 * a typed object whose fields are copied with optString and "" defaults. The face query puts its
 * parsed object into objects rather than data. Any failed call, or one whose data is not a JSON
 * object, comes back exactly as post produced it.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.data.LoginDevInfo;
import com.ralreno.oncon.data.QueryLoginStateData;

import org.json.JSONObject;

/**
 * 登录状态、登录设备、人脸和登出接口 (同步调用, 在工作线程上使用).
 */
public class ApiClient2 extends ApiRequest {

    public ApiClient2(Context context) {
        super(context);
    }

    /**
     * Gives the data only when it is a JSONObject; a JSONArray, a string or null data yields null,
     * so the callers skip parsing and return the raw result.
     */
    private static JSONObject dataObject(ApiResult result) {
        return result.getData() instanceof JSONObject ? (JSONObject) result.getData() : null;
    }

    /** 登出当前会话: code "0" 为成功 */
    public ApiResult logout() {
        UserSession s = UserSession.getInstance();
        // A null account, session id or token is sent as "", because params replaces null values.
        return post("logout", params("account", s.getAccount(), "sessionid", s.getSessionId(), "token", s.getToken()));
    }

    /** 当前账号在哪个终端登录: data 为 QueryLoginStateData (res 为登录终端的资源名) */
    public ApiResult queryLoginState() {
        UserSession s = UserSession.getInstance();
        ApiResult result = post("query_login_state", params("account", s.getAccount(), "token", s.getToken()));
        JSONObject obj = dataObject(result);
        // Both checks are needed: a failed status keeps the server's message in the returned
        // result, and a success without an object leaves data as post set it.
        if (result.isSuccess() && obj != null) {
            QueryLoginStateData data = new QueryLoginStateData();
            data.res = obj.optString("res", "");
            result.setData(data);
        }
        return result;
    }

    /** 最近登录的设备: data 为 LoginDevInfo */
    public ApiResult queryLoginDevice() {
        UserSession s = UserSession.getInstance();
        ApiResult result = post("query_login_device", params("account", s.getAccount(), "token", s.getToken()));
        JSONObject obj = dataObject(result);
        if (result.isSuccess() && obj != null) {
            LoginDevInfo info = new LoginDevInfo();
            // optString with a "" default means a missing field gives "" rather than null or an
            // exception.
            info.username = obj.optString("username", "");
            info.res = obj.optString("res", "");
            info.devUUID = obj.optString("devUUID", "");
            info.devGID = obj.optString("devGID", "");
            info.appId = obj.optString("appId", "");
            info.optime = obj.optString("optime", "");
            result.setData(info);
        }
        return result;
    }

    /** 实名用户的人脸状态: getObject() 为 FaceAuthInfo */
    public ApiResult queryRealUserFace(String userId) {
        ApiResult result = post("query_realuser_face", params("userid", userId));
        JSONObject obj = dataObject(result);
        if (result.isSuccess() && obj != null) {
            FaceAuthInfo info = new FaceAuthInfo();
            info.parse(obj.toString());
            // This replaces the objects array, so getObject() afterwards yields the FaceAuthInfo
            // instead of the response body that post read from objects[0]. data still holds the
            // JSON object.
            result.setObjects(new Object[]{info});
        }
        return result;
    }

    /** 人脸特征: data 为 JSON {image}, image 非空表示已采集 */
    public ApiResult queryFaceFeature() {
        // No parsing here: data is whatever post extracted, either the response's data field or
        // the whole body when the body has no such field.
        return post("query_face_feature", params("account", UserSession.getInstance().getAccount()));
    }
}
