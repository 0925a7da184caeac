/*
 * Maps the active network to a short label. getNetWorkType wraps that label in fastjson for JS
 * pages, and GetNetWorkInfo calls type() directly. There is no active network or no connection
 * gives "none", Wi-Fi gives "wifi", and a mobile network is graded by its radio subtype.
 */
package com.ralreno.core.util.js;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;
import com.ralreno.oncon.application.MyApplication;

/**
 * Network type for JS pages: {"status":"1","network_type":"wifi"|"2g"|"3g"|"4g"|"5g"|"mobile"|"none"}.
 */
public class GetNetWorkType {

    public String getNetWorkType() {
        JSONObject res = new JSONObject();
        res.put("status", "1");
        res.put("network_type", type(MyApplication.getInstance()));
        return res.toJSONString();
    }

    public static String type(Context context) {
        // A missing connectivity service gives "none", the same as no active network.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Any other connection type, such as Ethernet or Bluetooth, is also labelled "mobile".
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // Subtypes are grouped into generations by their constants. UNKNOWN and any subtype not
        // listed fall to "mobile".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            // Returns "5g" when the subtype is NR.
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "mobile";
        }
    }
}
