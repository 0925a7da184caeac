/*
 * Reports device state to Weex scripts and opens device screens: location readiness, network info
 * and type, Wi-Fi state, a QR scan, and system settings pages. The callback methods reply through
 * JSCallback with status "1" or "0", while the network and Wi-Fi getters return their map or array
 * directly to the caller. Failures in each method body are caught and turned into a status "0"
 * map, an empty array or an empty map instead of being thrown to the script.
 */
package com.ralreno.oncon.weex.module;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;

import com.lwkandroid.rtpermission.utils.RTUtils;
import com.ralreno.core.util.js.GetNetWorkInfo;
import com.ralreno.core.util.js.GetNetWorkType;
import com.ralreno.core.util.js.OpenScan;
import com.ralreno.oncon.weex.WeexUtil;
import com.ralreno.onloc.OnLocUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import unnamed.DeviceInfo;
import unnamed.JsonArray;
import unnamed.JsonException;
import unnamed.JsonMap;
import unnamed.JsonParseUtil;
import unnamed.NetworkUtils2;

// 设备
public class YXDevice extends WXModule {
    private JsonMap genFailRes() {
        JsonMap map=new JsonMap();
        try {
            map.put("status", "0");
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return map;
    }

    private JsonMap genSuccessRes() {
        JsonMap map=new JsonMap();
        try {
            map.put("status", "1");
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return map;
    }

    @JSMethod(uiThread = false)
    public void getLocSetting(JSCallback cb) {
        try {
            // Permission counts as granted if either fine or coarse location is held.
            boolean isLocPermissionOn = RTUtils.hasPermission(mWXSDKInstance.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    || RTUtils.hasPermission(mWXSDKInstance.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
            //检测gps和网络定位是否开启
            LocationManager locationManager = (LocationManager) mWXSDKInstance.getContext().getSystemService(Context.LOCATION_SERVICE);
            // The switch counts as on if either the GPS or the network provider is enabled.
            boolean isLocSwitchOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            JsonMap map = new JsonMap();
            map.put("status", "1");
            // The three booleans come back together, so the script can tell whether the location
            // service, the system switch or the permission is what blocks location.
            map.put("isYXLocServiceRun", OnLocUtils.isLocStarted());
            map.put("isLocSwitchOn", isLocSwitchOn);
            map.put("isLocPermissionOn", isLocPermissionOn);
            WeexUtil.log(map.toJSONString(),"getLocSetting:res");
            cb.invoke(map);
        } catch (Exception e) {
            e.printStackTrace();
            cb.invoke(genFailRes());
        }
    }

    @JSMethod(uiThread = false)
    public JsonArray getNetworkInfo() {
        try {
            String res = new GetNetWorkInfo().getNetWorkInfo();
            JsonMap jsonMap = JsonParseUtil.parseJson(res);
            // Only the info array of the reply is returned; any parse failure yields an empty
            // array, so an error looks the same to the script as no entries.
            JsonArray info = jsonMap.getArray("info");
            return info;
        }catch (Exception e){
            return new JsonArray();
        }
    }

    @JSMethod(uiThread = false)
    public JsonMap getNetworkType() {
        try {
            String res = new GetNetWorkType().getNetWorkType();
            JsonMap info = JsonParseUtil.parseJson(res);
            return info;
        }catch (Exception e){
            return genFailRes();
        }
    }

    @JSMethod(uiThread = false)
    public JsonMap getWifiStatus() {
        try {
            JsonMap jsonMap = new JsonMap();
            if (NetworkUtils2.isWifiEnabled()) {
                jsonMap.put("wifi_status", "on");
            } else {
                jsonMap.put("wifi_status", "off");
            }
            jsonMap.put("status", 1);
            return jsonMap;
        }catch (Exception e){
            return genFailRes();
        }
    }

    @JSMethod(uiThread = false)
    public void openScan(final JSCallback jsCallback) {
        try {
            // The listener fires when the scan finishes; it sends the parsed result first and only
            // then clears OpenScan.
            OpenScan.getInstance(mWXSDKInstance.getContext(), new OpenScan.OpenScanListener() {
                @Override
                public void openScan(String result) {
                    WeexUtil.log(result,"openScan:res");
                    JsonMap resMap = JsonParseUtil.parseJson(result);
                    jsCallback.invoke(resMap);
                    OpenScan.clear();
                }
            }).openScanWeex(false);
        } catch (Exception e) {
            // This catch covers only errors while starting the scan, not the listener; the empty
            // map tells the script that no scan result was produced.
            e.printStackTrace();
            jsCallback.invoke(new JsonMap());
        }
    }

    @JSMethod(uiThread = false)
    public void openSysSetting(String params, JSCallback jsCallback) {
        try {
            JsonMap pm=JsonParseUtil.parseJson(params);
            String fncode = "";
            if(pm.containsKey("fncode")){
                fncode=pm.getString("fncode");
            }
            JsonMap jm = genSuccessRes();
            // fncode "1" opens Wi-Fi, "2" location and "3" app permission settings; for example
            // {"fncode":"2"} opens location settings and replies status 1, while a missing or
            // other fncode opens nothing and replies status 0.
            if("1".equals(fncode)){
                DeviceInfo.openWifiSettings(mWXSDKInstance.getContext());
            }else if("2".equals(fncode)){
                DeviceInfo.openLocationSettings(mWXSDKInstance.getContext());
            }else if("3".equals(fncode)){
                DeviceInfo.openPermissionSettings(mWXSDKInstance.getContext());
            }else{
                jm=genFailRes();
            }
            WeexUtil.log(jm.toJSONString(),"openSysSetting:res");
            jsCallback.invoke(jm);
        } catch (Exception e) {
            e.printStackTrace();
            jsCallback.invoke(genFailRes());
        }
    }
}
