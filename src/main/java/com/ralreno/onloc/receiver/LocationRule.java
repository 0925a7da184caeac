/*
 * Holds a location upload rule that the server pushes as JSON. Every scalar field is kept as a
 * string, and the two schedule lists are lists of string maps. toJsonString and parseFromJsonStr
 * write and read the same keys, but the interval lives in the field inteval and travels under the
 * JSON key "interval". Missing keys read back as empty strings or empty lists.
 */
package com.ralreno.onloc.receiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 定位上传规则（服务器下发的 JSON）：规则有效期、每天的上传时段与间隔、
 * 按星期的时段（weekPurchase）和按日期的例外（exceptionRule）。
 */
public class LocationRule {
    private String ruleStartTime = "";
    private String ruleEndTime = "";
    private String dayStartTime = "";
    private String dayEndTime = "";
    private String inteval = "";
    /**
     * Each map is one flat JSON object of the list; its keys are whatever the server sent and are
     * not checked here.
     */
    private List<Map<String, String>> weekPurchase = new ArrayList<>();
    private List<Map<String, String>> exceptionRule = new ArrayList<>();

    public String getRuleStartTime() {
        return ruleStartTime;
    }

    public void setRuleStartTime(String ruleStartTime) {
        this.ruleStartTime = ruleStartTime;
    }

    public String getRuleEndTime() {
        return ruleEndTime;
    }

    public void setRuleEndTime(String ruleEndTime) {
        this.ruleEndTime = ruleEndTime;
    }

    public String getDayStartTime() {
        return dayStartTime;
    }

    public void setDayStartTime(String dayStartTime) {
        this.dayStartTime = dayStartTime;
    }

    public String getDayEndTime() {
        return dayEndTime;
    }

    public void setDayEndTime(String dayEndTime) {
        this.dayEndTime = dayEndTime;
    }

    public String getInteval() {
        return inteval;
    }

    public void setInteval(String inteval) {
        this.inteval = inteval;
    }

    /**
     * The live list is returned, so callers that change it change this rule.
     */
    public List<Map<String, String>> getWeekPurchase() {
        return weekPurchase;
    }

    public List<Map<String, String>> getExceptionRule() {
        return exceptionRule;
    }

    public String toJsonString() {
        try {
            JSONObject o = new JSONObject();
            o.put("ruleStartTime", ruleStartTime);
            o.put("ruleEndTime", ruleEndTime);
            o.put("dayStartTime", dayStartTime);
            o.put("dayEndTime", dayEndTime);
            o.put("interval", inteval);
            o.put("weekPurchase", toArray(weekPurchase));
            o.put("exceptionRule", toArray(exceptionRule));
            return o.toString();
        } catch (JSONException e) {
            // An empty string, not null, tells callers that serialising failed.
            return "";
        }
    }

    public void parseFromJsonStr(String json) {
        try {
            JSONObject o = new JSONObject(json);
            ruleStartTime = o.optString("ruleStartTime", "");
            ruleEndTime = o.optString("ruleEndTime", "");
            dayStartTime = o.optString("dayStartTime", "");
            dayEndTime = o.optString("dayEndTime", "");
            inteval = o.optString("interval", "");
            // optJSONArray returns null when the key is missing or is not an array, and toList
            // turns that into an empty list.
            weekPurchase = toList(o.optJSONArray("weekPurchase"));
            exceptionRule = toList(o.optJSONArray("exceptionRule"));
        } catch (JSONException e) {
            weekPurchase = new ArrayList<>();
            exceptionRule = new ArrayList<>();
        }
    }

    private static JSONArray toArray(List<Map<String, String>> list) throws JSONException {
        JSONArray a = new JSONArray();
        for (Map<String, String> m : list) {
            JSONObject item = new JSONObject();
            for (Map.Entry<String, String> e : m.entrySet()) {
                item.put(e.getKey(), e.getValue());
            }
            a.put(item);
        }
        return a;
    }

    /**
     * Array items that are not objects are skipped, and nested values are kept in their string
     * form through optString; for example [{"day":1},5] yields one map {day="1"}.
     */
    private static List<Map<String, String>> toList(JSONArray a) {
        List<Map<String, String>> list = new ArrayList<>();
        if (a == null) {
            return list;
        }
        for (int i = 0; i < a.length(); i++) {
            JSONObject item = a.optJSONObject(i);
            if (item == null) {
                continue;
            }
            Map<String, String> m = new HashMap<>();
            Iterator<String> keys = item.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                m.put(k, item.optString(k));
            }
            list.add(m);
        }
        return list;
    }
}
