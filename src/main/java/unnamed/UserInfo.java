/*
 * Holds one remembered login as plain fields and converts it to and from a JSONObject, so a list
 * of them can be stored.
 */
package unnamed;

import org.json.JSONObject;

/**
 * 登录过的账号 (登录页账号下拉列表用).
 */
public class UserInfo {
    public String username;
    public String loginType;
    public String countryCode;
    public long lastLoginTime;

    public UserInfo() {
    }

    /**
     * Stamps lastLoginTime with the current time, so each new entry records when it was made.
     */
    public UserInfo(String username, String loginType, String countryCode) {
        this.username = username;
        this.loginType = loginType;
        this.countryCode = countryCode;
        this.lastLoginTime = System.currentTimeMillis();
    }

    public String getUsername() {
        return username;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("username", username);
            // A null login type or country code is written as an empty string. A null username
            // leaves the key out, because JSONObject.put with null removes the key.
            obj.put("loginType", loginType == null ? "" : loginType);
            obj.put("countryCode", countryCode == null ? "" : countryCode);
            obj.put("lastLoginTime", lastLoginTime);
        } catch (Exception ignored) {
        }
        return obj;
    }

    /**
     * optString gives an empty string and optLong gives 0 for a missing key, so after a toJson
     * round trip a null field reads back as an empty string.
     */
    public static UserInfo fromJson(JSONObject obj) {
        UserInfo info = new UserInfo();
        info.username = obj.optString("username");
        info.loginType = obj.optString("loginType");
        info.countryCode = obj.optString("countryCode");
        info.lastLoginTime = obj.optLong("lastLoginTime");
        return info;
    }
}
