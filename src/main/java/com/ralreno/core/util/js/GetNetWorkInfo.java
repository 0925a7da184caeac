/*
 * Describes the active network as fastjson for JS pages. The info list holds at most one item and
 * is empty when there is no active network, while status is "1" in every case. The type label
 * comes from GetNetWorkType.type. A Wi-Fi network also gets its SSID, BSSID and a dotted IPv4
 * address.
 */
package com.ralreno.core.util.js;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.oncon.application.MyApplication;

/**
 * Current network for JS pages: {"status":"1","info":[{"type":..,"connected":..,"ssid":..,"ip":..}]}.
 * The list sits under "info", where YXDevice.getNetworkInfo reads it.
 */
public class GetNetWorkInfo {

    public String getNetWorkInfo() {
        Context context = MyApplication.getInstance();
        JSONArray list = new JSONArray();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as having no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null) {
            JSONObject item = new JSONObject();
            item.put("type", GetNetWorkType.type(context));
            item.put("typename", info.getTypeName());
            // The item is added even when it is not connected, in which case its type is "none".
            item.put("connected", info.isConnected());
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifi = wm == null ? null : wm.getConnectionInfo();
                if (wifi != null) {
                    // The SSID is given as WifiManager returns it, which may include surrounding
                    // double quotes.
                    item.put("ssid", wifi.getSSID());
                    item.put("bssid", wifi.getBSSID());
                    int ip = wifi.getIpAddress();
                    item.put("ip", (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff));
                }
            }
            list.add(item);
        }
        JSONObject res = new JSONObject();
        res.put("status", "1");
        res.put("info", list);
        return res.toJSONString();
    }
}
