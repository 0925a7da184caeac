package com.ralreno.onloc.busi;

import android.content.Context;

import com.ralreno.onloc.net.NetConnectMan;
import com.ralreno.onloc.preferences.PreferencesMan;

import org.json.JSONObject;

import unnamed.UserSession;

/** The server asked for the location module's records (TLV 2222/7001): they are uploaded. */
public class LogDealService {

    private final Context context;

    public LogDealService(Context context) {
        this.context = context;
    }

    /** Uploads the stored location rule and reminder counters; returns whether the server took them. */
    public boolean getLogFetchRecord() {
        try {
            PreferencesMan p = PreferencesMan.getInstance(context);
            JSONObject json = new JSONObject();
            json.put("type", "log_fetch_record");
            json.put("mobile", UserSession.getInstance().getMobile());
            json.put("loc_rule", p.getString(BusiDealService.KEY_LOC_RULE));
            json.put("task_remind", p.getRemindNum(PreferencesMan.TASK_REMIND));
            json.put("notice_remind", p.getRemindNum(PreferencesMan.NOTICE_REMIND));
            String res = NetConnectMan.postJson(NetConnectMan.HTTP_ADDRESS, json.toString());
            return res != null && "1".equals(new JSONObject(res).optString("status"));
        } catch (Exception e) {
            return false;
        }
    }
}
