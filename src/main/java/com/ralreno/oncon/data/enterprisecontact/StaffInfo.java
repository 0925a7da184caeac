/*
 * Builds an enterprise staff profile from JSON: the Im flag plus the list of profile items under
 * "fileds". Each item is copied field by field into a StaffInfoItem in array order.
 */
package com.ralreno.oncon.data.enterprisecontact;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 企业员工资料：Im 为 0 时该员工不能聊天，fileds 为资料项。
 */
public class StaffInfo implements Serializable {
    public int Im = 1;
    public ArrayList<StaffInfoItem> fileds = new ArrayList<StaffInfoItem>();

    /**
     * json must not be null. A missing "fileds" array leaves the list empty.
     */
    public static StaffInfo parse(JSONObject json) {
        StaffInfo info = new StaffInfo();
        // A missing key gives 1, matching the field's default.
        info.Im = json.optInt("Im", 1);
        JSONArray arr = json.optJSONArray("fileds");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i);
                // Non-object entries are skipped rather than failing the whole parse.
                if (o == null) {
                    continue;
                }
                StaffInfoItem item = new StaffInfoItem();
                // optString without a fallback turns missing keys into "", so item fields are
                // never null.
                item.filedTitle = o.optString("filedTitle");
                item.filedValue = o.optString("filedValue");
                item.filedtype = o.optString("filedtype");
                item.mobilehtml = o.optString("mobilehtml");
                item.baseId = o.optString("baseId");
                info.fileds.add(item);
            }
        }
        return info;
    }
}
