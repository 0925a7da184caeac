/*
 * Fetches up to three of a contact's latest circle photos and turns them into FcItem objects.
 * fetchFcItems builds a session request, posts it, and parses the reply; on success it replaces
 * the result's data with the item list before notifying the callback.
 */
package unnamed;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 名片页的数据：某人朋友圈的最新照片（最多 3 张）。
 */
public class CardDataManager {
    public static final String VERSION = "1.0";
    public static final String TYPE_FC_PHOTOS = "m1_query_fc_photos";
    public static final int MAX_ITEMS = 3;

    public Activity activity;
    public ContactActionListener.Callback callback;

    public CardDataManager(Activity activity, ContactActionListener.Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * 同步请求，须在后台线程调用；成功时 data 为 ArrayList&lt;FcItem&gt;
     */
    public ApiResult fetchFcItems(String mobile) {
        NetworkInterface ni = new NetworkInterface(activity);
        JSONObject json = ni.buildSessionMobileJson(VERSION, TYPE_FC_PHOTOS);
        try {
            json.put("domain_mobile", mobile);
            json.put("count", String.valueOf(MAX_ITEMS));
        } catch (Exception e) {
            // put 只在键为 null 时抛出
        }
        ApiResult result = ni.parseResponse(ni.postJson(ApiClient.commonHttps, TYPE_FC_PHOTOS, VERSION, json));
        if (result.isSuccess() && result.getObject() instanceof JSONObject) {
            ArrayList<FcItem> items = new ArrayList<FcItem>();
            JSONArray arr = ((JSONObject) result.getObject()).optJSONArray("photos");
            // Stops at MAX_ITEMS even if the server sends more and skips entries that are not
            // objects; a missing photos array gives an empty list.
            for (int i = 0; arr != null && i < arr.length() && items.size() < MAX_ITEMS; i++) {
                JSONObject o = arr.optJSONObject(i);
                if (o == null) {
                    continue;
                }
                FcItem item = new FcItem();
                item.id = o.optString("id");
                item.imageName = o.optString("imageName");
                item.path = o.optString("path");
                items.add(item);
            }
            // Replaces the parsed JSON with the list of items.
            result.setData(items);
        }
        // The callback runs after every request, whether it succeeded or not.
        if (callback != null) {
            callback.onAction();
        }
        return result;
    }
}
