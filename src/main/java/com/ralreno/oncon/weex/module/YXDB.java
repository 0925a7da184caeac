/*
 * Lets Weex scripts run SQL through DbUtil. Both methods read appid, sql and a parameter array
 * from a JSON params string and hand them to DbUtil's query or execSQL with the instance context.
 * DbUtil's JSON text reply is parsed and passed back as a map. Any exception, including unparsable
 * input or a reply that is not a JSON object, yields a map with status "0".
 */
package com.ralreno.oncon.weex.module;

import com.ralreno.core.util.js.DbUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;
import java.util.List;

import unnamed.JsonArray;
import unnamed.JsonException;
import unnamed.JsonMap;
import unnamed.JsonParseUtil;

// 数据库操作
public class YXDB extends WXModule {
    private JsonMap genFailRes() {
        JsonMap map=new JsonMap();
        try {
            map.put("status", "0");
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return map;
    }

    @JSMethod(uiThread = false)
    public void executeQuerySqlForParams(String params, JSCallback jsCallback) {
        try {
            JsonMap jsonMap = JsonParseUtil.parseJson(params);
            JsonArray array = null;
            if (jsonMap.containsKey("parameter")) {
                array = jsonMap.getArray("parameter");
            }
            // A missing or empty parameter array gives an empty list; each element is cast to
            // String, so a numeric element such as 5 throws ClassCastException and the call
            // reports status 0.
            List<String> parameter = new ArrayList<>();
            if (array != null && array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    parameter.add((String) array.get(i));
                }
            }
            String appid = "";
            if (jsonMap.containsKey("appid")) {
                appid = jsonMap.getString("appid");
            }
            String sql = "";
            if (jsonMap.containsKey("sql")) {
                sql = jsonMap.getString("sql");
            }
            // appid and sql default to empty strings when absent; DbUtil receives them as they
            // are.
            String res = DbUtil.getInstance().query(mWXSDKInstance.getContext(), appid, sql, parameter);
            JsonMap resMap = JsonParseUtil.parseJson(res);
            jsCallback.invoke(resMap);
        } catch (Exception e) {
            jsCallback.invoke(genFailRes());
        }
    }

    @JSMethod(uiThread = false)
    public void executeSqlForParams(String params, JSCallback jsCallback) {
        try {
            JsonMap jsonMap = JsonParseUtil.parseJson(params);
            JsonArray array = null;
            if (jsonMap.containsKey("parameter")) {
                array = jsonMap.getArray("parameter");
            }
            List<String> parameter = new ArrayList<>();
            if (array != null && array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    parameter.add((String) array.get(i));
                }
            }
            String appid = "";
            if (jsonMap.containsKey("appid")) {
                appid = jsonMap.getString("appid");
            }
            String sql = "";
            if (jsonMap.containsKey("sql")) {
                sql = jsonMap.getString("sql");
            }
            // Input handling matches the query method and only the DbUtil call differs; its reply
            // is passed through unchanged.
            String res = DbUtil.getInstance().execSQL(mWXSDKInstance.getContext(), appid, sql, parameter);
            JsonMap resMap = JsonParseUtil.parseJson(res);
            jsCallback.invoke(resMap);
        } catch (Exception e) {
            jsCallback.invoke(genFailRes());
        }
    }
}
