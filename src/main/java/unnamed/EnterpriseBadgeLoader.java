/*
 * Builds an m1_query_emp_badge session request carrying the enterprise id and code, posts it, and
 * parses the answer into an ApiResult. When the answer is a JSON object with a non-empty badges
 * array, the result's objects are replaced with one EmpBadgeData. It holds the badge page URL and
 * the badges sorted by BadgeData's own ordering. Any other answer is returned as parsed.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.data.BadgeData;
import com.ralreno.oncon.data.EmpBadgeData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;

/**
 * 查询员工勋章。
 */
public class EnterpriseBadgeLoader {
    public static final String VERSION = "1.0";
    public static final String TYPE_EMP_BADGE = "m1_query_emp_badge";

    public Context context;

    public EnterpriseBadgeLoader(Context context) {
        this.context = context;
    }

    /**
     * 同步请求，须在后台线程调用；成功且有勋章时 getObject() 为 EmpBadgeData
     */
    public ApiResult loadBadge(String enterId, String enterCode) {
        NetworkInterface ni = new NetworkInterface(context);
        JSONObject json = ni.buildSessionMobileJson(VERSION, TYPE_EMP_BADGE);
        try {
            json.put("enterid", enterId);
            json.put("enter_code", enterCode);
        } catch (Exception e) {
            // put 只在键为 null 时抛出
        }
        // This network call blocks, which is why loadBadge must not run on the main thread.
        ApiResult result = ni.parseResponse(ni.postJson(ApiClient.commonHttps, TYPE_EMP_BADGE, VERSION, json));
        // A failed answer, or one whose object is not a JSONObject, is returned unchanged.
        if (result.isSuccess() && result.getObject() instanceof JSONObject) {
            JSONObject o = (JSONObject) result.getObject();
            JSONArray arr = o.optJSONArray("badges");
            if (arr != null && arr.length() > 0) {
                EmpBadgeData data = new EmpBadgeData();
                data.badgePageUrl = o.optString("badgePageUrl");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject b = arr.optJSONObject(i);
                    // Entries that are not JSON objects are skipped rather than failing the whole
                    // list.
                    if (b == null) {
                        continue;
                    }
                    BadgeData badge = new BadgeData();
                    badge.url = b.optString("url");
                    // A missing sort value becomes 0.
                    badge.sort = b.optInt("sort");
                    data.badges.add(badge);
                }
                // Uses BadgeData's natural ordering, so BadgeData must be Comparable.
                Collections.sort(data.badges);
                // Replaces the parsed JSON. An empty or missing badges array leaves the raw
                // JSONObject as the result's object.
                result.setObjects(new Object[]{data});
            }
        }
        return result;
    }
}
