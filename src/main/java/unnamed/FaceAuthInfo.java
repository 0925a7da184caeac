package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 实名认证信息：手机号、真实姓名、人脸注册状态（"1" 已注册）
 */
public class FaceAuthInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mobile = "";
    public String realName = "";
    public String faceStatus = "0";

    /**
     * Reads the JSON form written by toAuthString. Bad or empty text leaves the fields as they are.
     */
    public void parse(String authString) {
        if (TextUtils.isEmpty(authString)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(authString);
            mobile = json.optString("mobile", mobile);
            realName = json.optString("realName", realName);
            faceStatus = json.optString("faceStatus", faceStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isFaceRegistered() {
        return "1".equals(faceStatus);
    }

    public String toAuthString() {
        try {
            JSONObject json = new JSONObject();
            json.put("mobile", mobile);
            json.put("realName", realName);
            json.put("faceStatus", faceStatus);
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The real name, or the mobile when no real name is known.
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(realName) ? mobile : realName;
    }
}
