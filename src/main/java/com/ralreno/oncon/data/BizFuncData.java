/*
 * Serializable record of one business function entry, filled from a server JSON object by
 * parseFromJsonA.
 */
package com.ralreno.oncon.data;

import com.ralreno.core.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class BizFuncData implements Serializable {

	public static final String Url_Secret_Chat = "plugin://default_secret_chat";
	public String appid;
	public String app_name;
	public String app_type;
	public String app_logo;
	public String app_version;
	public String platform;
	public String install_url;
	public String load_url;
	public String transact_key;
	public String packagename;
	public String position;
	public String sort;
	/**
	 * 会话类型：单聊
	 */
	public static final String ROOM_TYPE_P2P = "0";
	public String roomType;

	public static final String POSITION_dialog_inputbox_more = "dialog-inputbox-more";
	public static final String POSITION_dialog_inputbox_above = "dialog-inputbox-above";
	public String biz_code;
	/**
	 * Neither resource id is set by parseFromJsonA, so each stays 0 unless it is assigned
	 * directly.
	 */
	public int TextViewResourceId;
	public int ImageResourceId;
	
	public void parseFromJsonA(JSONObject json){
		// Each field becomes an empty string when its key is absent. A null json or any failed
		// lookup is caught as Throwable and logged. Fields already assigned keep their new values,
		// and the remaining fields keep whatever they held before.
		try {
			appid = json.has("appId") ? json.getString("appId") : "";
			app_name = json.has("appName") ? json.getString("appName") : "";
			app_type = json.has("appType") ? json.getString("appType") : "";
			app_logo = json.has("appLogo") ? json.getString("appLogo") : "";
			app_version = json.has("appVersion") ? json.getString("appVersion") : "";
			platform = json.has("platform") ? json.getString("platform") : "";
			install_url = json.has("installUrl") ? json.getString("installUrl") : "";
			load_url = json.has("loadUrl") ? json.getString("loadUrl") : "";
			transact_key = json.has("transactKey") ? json.getString("transactKey") : "";
			packagename = json.has("packageName") ? json.getString("packageName") : "";
			position = json.has("position") ? json.getString("position") : "";
			// Kept as text, unlike the int sort fields of the menu and badge types, so ordering by
			// it needs a numeric parse.
			sort = json.has("sort") ? json.getString("sort") : "";
			roomType = json.has("roomType") ? json.getString("roomType") : "";
		}catch (Throwable e){
			Log.error(e);
		}
	}
	
}
