/*
 * Describes one application-centre app: its identity, type, launch URLs and store details, plus
 * local display state for drawing its tile. parseFromJson fills fields from a server JSON object,
 * and a missing key keeps the field's current value, so repeated calls merge. It recurses into
 * screenshot and sub-app arrays. toJson writes back only identity, launch, category and
 * install-status fields, under the server's key names. The four type predicates compare app_type
 * with fixed strings, so a null or unknown type answers false to each of them.
 */
package com.ralreno.oncon.data;

import com.ralreno.core.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 应用中心的一个应用 (app store / my apps). Field names follow the server's JSON keys where the
 * server names them (app_id, app_type, ...); install_url, load_url, app_logo and packagename are
 * stored as app_install_url, app_load_url, app_logo_url and app_packagename.
 * app_type: "native" (APK), "plugin" (plugin APK), "web", "weex", "onconme" (built-in Me entry).
 * install_status: "0" must buy, "1" bought, "2" bought but not installed.
 */
public class PersonAppData implements Serializable {
    /**
     * Fixed so that serialized instances, including cached Me-tab data that nests them, stay
     * readable.
     */
    private static final long serialVersionUID = 1L;

    public String app_id;
    public String app_name;
    public String app_type;
    public String app_version;
    public String app_logo_url;
    public String app_rel_time;
    public String app_author;
    public String app_remarks;
    public String app_desc_url;
    public String app_install_url;
    public String app_load_url;
    public String app_packagename;
    public String transact_key;
    public String comm_param;
    public String attr_code;
    public String attr_name;
    public String browser;
    /**
     * Read with optInt, so a numeric string such as "5" becomes 5, while a non-numeric value keeps
     * the current number.
     */
    public int priority;
    /**
     * Filled from and written to the server key "app_class1_code".
     */
    public String categoryId;

    // 详情
    public String app_desc;
    public String developer;
    public String developername;
    public String developer_url;
    public String grade;
    public String app_class;
    public String update_time;
    public String app_size;
    public String app_level;
    public String family_share;
    public String compatibility;
    public String lang;
    public String download_times;
    public String install_status;
    public String price;
    public String pricetype;
    public String duration;
    /** Screenshots: each entry is {small url, big url}. */
    public ArrayList<String[]> screenImgs;
    /** Order-state sub entries of a Me-tab app. */
    public ArrayList<PersonAppData> subApps;

    // 显示状态
    public int app_logo_resid;
    /**
     * Neither parseFromJson nor toJson touches the fields from here down, except appNotiNum, which
     * parseFromJson sets only on sub-apps.
     */
    public String app_logo_txt;
    public String appNameOnIcon;
    public String appNotiNum;
    public boolean hasNewVersion;
    public boolean localInstalled;
    public String position;
    public int idx;
    /**
     * An AtomicBoolean, so threads can test and set the flag in one step; it is Serializable and
     * travels with the object.
     */
    public AtomicBoolean isDownloading = new AtomicBoolean(false);

    /**
     * Each predicate compares from the constant side, so a null app_type returns false rather than
     * throwing.
     */
    public boolean isNative() {
        return "native".equals(app_type);
    }

    public boolean isPlugin() {
        return "plugin".equals(app_type);
    }

    public boolean isWeb() {
        return "web".equals(app_type);
    }

    public boolean isWeex() {
        return "weex".equals(app_type);
    }

    /**
     * A malformed string is logged and leaves every field as it was, because the JSONObject
     * constructor fails before any field is assigned.
     */
    public void parseFromJsonString(String json) {
        try {
            parseFromJson(new JSONObject(json));
        } catch (Exception e) {
            Log.e(e);
        }
    }

    /**
     * optString(key, current) falls back to the field's existing value when the key is absent, and
     * non-string values arrive in their string form.
     */
    public void parseFromJson(JSONObject o) {
        app_id = o.optString("app_id", app_id);
        app_name = o.optString("app_name", app_name);
        app_type = o.optString("app_type", app_type);
        app_version = o.optString("app_version", app_version);
        // These server keys map to renamed fields: app_logo, install_url, load_url and packagename
        // become app_logo_url, app_install_url, app_load_url and app_packagename.
        app_logo_url = o.optString("app_logo", app_logo_url);
        app_rel_time = o.optString("app_rel_time", app_rel_time);
        app_author = o.optString("app_author", app_author);
        app_remarks = o.optString("app_remarks", app_remarks);
        app_desc_url = o.optString("app_desc_url", app_desc_url);
        app_install_url = o.optString("install_url", app_install_url);
        app_load_url = o.optString("load_url", app_load_url);
        app_packagename = o.optString("packagename", app_packagename);
        transact_key = o.optString("transact_key", transact_key);
        comm_param = o.optString("comm_param", comm_param);
        attr_code = o.optString("attr_code", attr_code);
        attr_name = o.optString("attr_name", attr_name);
        browser = o.optString("browser", browser);
        priority = o.optInt("priority", priority);
        categoryId = o.optString("app_class1_code", categoryId);
        app_desc = o.optString("app_desc", app_desc);
        developer = o.optString("developer", developer);
        developername = o.optString("developername", developername);
        developer_url = o.optString("developer_url", developer_url);
        grade = o.optString("grade", grade);
        app_class = o.optString("app_class", app_class);
        update_time = o.optString("update_time", update_time);
        app_size = o.optString("app_size", app_size);
        app_level = o.optString("app_level", app_level);
        family_share = o.optString("family_share", family_share);
        compatibility = o.optString("compatibility", compatibility);
        lang = o.optString("lang", lang);
        download_times = o.optString("download_times", download_times);
        install_status = o.optString("install_status", install_status);
        price = o.optString("price", price);
        pricetype = o.optString("pricetype", pricetype);
        duration = o.optString("duration", duration);
        // screenImgs is replaced wholesale only when the key holds an array; otherwise the
        // previous list stays.
        JSONArray imgs = o.optJSONArray("screen_imgs");
        if (imgs != null) {
            screenImgs = new ArrayList<>();
            for (int i = 0; i < imgs.length(); i++) {
                JSONObject img = imgs.optJSONObject(i);
                if (img != null) {
                    // An object entry yields {small, big}, and a missing key inside it gives "".
                    screenImgs.add(new String[]{img.optString("small"), img.optString("big")});
                } else {
                    // A bare entry is treated as one URL used for both sizes: ["a.png"] yields
                    // {"a.png", "a.png"}.
                    String url = imgs.optString(i);
                    screenImgs.add(new String[]{url, url});
                }
            }
        }
        // Each object in sub_apps becomes a fresh PersonAppData parsed by this same method;
        // non-object entries are dropped.
        JSONArray subs = o.optJSONArray("sub_apps");
        if (subs != null) {
            subApps = new ArrayList<>();
            for (int i = 0; i < subs.length(); i++) {
                JSONObject sub = subs.optJSONObject(i);
                if (sub != null) {
                    PersonAppData d = new PersonAppData();
                    d.parseFromJson(sub);
                    // A missing noti_num leaves the badge text null.
                    d.appNotiNum = sub.optString("noti_num", null);
                    subApps.add(d);
                }
            }
        }
    }

    /**
     * Only this subset is written, so parsing the result back restores these fields and leaves the
     * rest at their defaults. In org.json, putting a null value removes the key, so null fields
     * are omitted.
     */
    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("app_id", app_id);
            o.put("app_name", app_name);
            o.put("app_type", app_type);
            o.put("app_version", app_version);
            o.put("app_logo", app_logo_url);
            o.put("install_url", app_install_url);
            o.put("load_url", app_load_url);
            o.put("packagename", app_packagename);
            o.put("transact_key", transact_key);
            o.put("comm_param", comm_param);
            // Uses the same key parseFromJson reads, so the category survives a round trip.
            o.put("app_class1_code", categoryId);
            o.put("install_status", install_status);
        } catch (Exception e) {
            Log.e(e);
        }
        return o;
    }
}
