/*
 * Fetches recommended accounts to follow, for the current mobile, on a worker thread. On success
 * it stores the count and the raw JSON list in shared preferences, keyed by that mobile. Then it
 * stops itself for this start.
 */
package com.ralreno.oncon.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ralreno.core.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiRequest;
import unnamed.ApiResult;
import unnamed.UserSession;

/**
 * 登录后取新的推荐关注 (query_recommend_attention), 条数存进设置供界面显示, 然后结束.
 */
public class NewRecommendAttentionService extends Service {
    /**
     * Preferences file name; keys inside are "count_<mobile>" and "list_<mobile>".
     */
    public static final String PREFS = "recommend_attention";

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String mobile = UserSession.getInstance().getMobile();
                    ApiResult r = new ApiRequest(NewRecommendAttentionService.this).post("query_recommend_attention",
                            ApiRequest.params("mobile", mobile, "sessionid", UserSession.getInstance().getSessionId()));
                    // Only a successful result with an object payload writes anything; otherwise
                    // the stored values stay as they were.
                    if (r.isSuccess() && r.getData() instanceof JSONObject) {
                        JSONArray list = ((JSONObject) r.getData()).optJSONArray("list");
                        // A list of three entries stores count 3 and its JSON text; a missing list
                        // stores 0 and "[]". apply writes to disk asynchronously.
                        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                                .putInt("count_" + mobile, list == null ? 0 : list.length())
                                .putString("list_" + mobile, list == null ? "[]" : list.toString()).apply();
                    }
                } catch (Throwable t) {
                    Log.error(t);
                } finally {
                    // stopSelf(startId) stops the service only if no newer start has arrived since
                    // this one.
                    stopSelf(startId);
                }
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
