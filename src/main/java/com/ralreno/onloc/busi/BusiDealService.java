package com.ralreno.onloc.busi;

import android.content.Context;
import android.os.Build;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.net.NetConnectMan;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.preferences.PreferencesMan;
import com.ralreno.onloc.receiver.LocationRule;

import org.json.JSONObject;

import unnamed.AppSessionManager;
import unnamed.UserSession;

/**
 * Carries out the location-server commands pushed in IM notices (TLV tags): fetches the pushed
 * data (rules, templates, notices) from the location server (NetConnectMan.HTTP_ADDRESS), keeps
 * it in PreferencesMan, and starts or stops location reporting.
 */
public class BusiDealService {

    public static final String KEY_LOC_RULE = "loc_rule";

    private final Context context;

    public BusiDealService(Context context) {
        this.context = context;
    }

    private JSONObject request(String type) throws Exception {
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("mobile", UserSession.getInstance().getMobile());
        json.put("sessionid", UserSession.getInstance().getSessionId());
        return json;
    }

    /** Posts a request; a reply with status "1" keeps its data under the request type. */
    private NetInterfaceStatusDataStruct fetch(String type, JSONObject json) {
        NetInterfaceStatusDataStruct s = new NetInterfaceStatusDataStruct();
        try {
            if (json == null) {
                json = request(type);
            }
            String res = NetConnectMan.postJson(NetConnectMan.HTTP_ADDRESS, json.toString());
            if (res == null) {
                s.setStatus("0");
                return s;
            }
            JSONObject o = new JSONObject(res);
            s.setStatus(o.optString("status", "0"));
            s.setMessage(o.optString("desc", ""));
            Object data = o.opt("data");
            s.setObj(data);
            if ("1".equals(s.getStatus()) && data != null) {
                PreferencesMan.getInstance(context).putString(type, data.toString());
            }
        } catch (Exception e) {
            s.setStatus("0");
            s.setMessage(String.valueOf(e.getMessage()));
        }
        return s;
    }

    private NetInterfaceStatusDataStruct fetch(String type) {
        return fetch(type, null);
    }

    public NetInterfaceStatusDataStruct dealLocRule() {
        NetInterfaceStatusDataStruct s = fetch(KEY_LOC_RULE);
        if ("1".equals(s.getStatus())) {
            // the rule goes to the one preferences store, where scheduleLocAlarm and the services read it
            LocationRule rule = new LocationRule();
            rule.parseFromJsonStr(String.valueOf(s.getObj()));
            MyApplication.getInstance().settings.setLocationRule(rule);
            AppSessionManager.scheduleLocAlarm();
        }
        return s;
    }

    /** The administrator stopped location reporting: rule dropped, services stopped. */
    public void dealLocCancel() {
        PreferencesMan.getInstance(context).remove(KEY_LOC_RULE);
        MyApplication.getInstance().settings.setLocationRule(null);
        AppSessionManager.stopLocServices(context);
    }

    /** Report the location now. */
    public void dealLocImmediate() {
        AppSessionManager.refreshLocation(true, false);
    }

    public boolean dealCustTemplate() {
        return "1".equals(fetch("cust_template").getStatus());
    }

    public NetInterfaceStatusDataStruct dealInfoCollTemplate() {
        return fetch("info_coll_template");
    }

    public NetInterfaceStatusDataStruct dealCustomerInfoValidate() {
        return fetch("customer_info_validate");
    }

    public void dealNoticeGet() {
        fetch("notice_get");
    }

    /** Sends the device's state (model, OS) as the mobile log. */
    public void dealMobileLogPost() {
        try {
            JSONObject json = request("mobile_log_post");
            json.put("model", Build.MODEL);
            json.put("os", "android " + Build.VERSION.RELEASE);
            fetch("mobile_log_post", json);
        } catch (Exception e) {
            android.util.Log.w("BusiDealService", e);
        }
    }

    public boolean dealNewAttendance() {
        return "1".equals(fetch("attendance_rule").getStatus());
    }

    /** Sends whether location reporting runs on this device. */
    public void uploadMobileStatus() {
        try {
            JSONObject json = request("mobile_status");
            json.put("loc_running", com.ralreno.onloc.receiver.OnLocService.mDemoService != null ? "1" : "0");
            fetch("mobile_status", json);
        } catch (Exception e) {
            android.util.Log.w("BusiDealService", e);
        }
    }

    public boolean dealproductGroupGet() {
        return "1".equals(fetch("product_group").getStatus());
    }

    public boolean dealProductDirectorTemplate() {
        return "1".equals(fetch("product_template").getStatus());
    }
}
