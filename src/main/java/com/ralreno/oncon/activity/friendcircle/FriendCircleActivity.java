/*
 * Lists friend-circle posts from the shared FriendCircleCache through a DomainPhotoAdapter. On
 * creation it first marks the notices read and notifies the registered notice listeners, then
 * builds the adapter on the cache's list. Posts are fetched on a background thread only when the
 * cache was never loaded or is empty. The parsed posts replace the cache's contents on the UI
 * thread, after which the adapter is notified.
 */
package com.ralreno.oncon.activity.friendcircle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import com.ralreno.oncon.application.MyApplication;

import unnamed.ApiRequest;
import unnamed.AppDataManager;
import unnamed.NotiListener2;
import unnamed.ApiResult;
import unnamed.DomainPhotoAdapter;
import unnamed.FcItem;
import unnamed.FriendCircleCache;
import unnamed.NotiEvent;
import unnamed.UserSession;

/**
 * Friend circle: the posts in FriendCircleCache, each with up to four photos
 * (DomainPhotoAdapter). When the cache was reset, the posts are loaded from the HTTP API
 * (query_fc_posts → data [{post_id, operator, optime, content, photos:[{id, name, path}]}]).
 * Opening it marks the friend-circle notices read.
 */
public class FriendCircleActivity extends Activity {
    public ListView listView;
    public TextView emptyView;
    public DomainPhotoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appcenter_simple_list);
        ((TextView) findViewById(R.id.page_title)).setText(R.string.fc_title);
        findViewById(R.id.page_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyView = findViewById(R.id.page_message);
        emptyView.setText(R.string.loading);
        listView = findViewById(R.id.page_list);
        // Runs before any loading, so the notices are marked read even when the fetch fails.
        markNoticesRead();
        // The cache's list is passed directly; load changes it only on the UI thread and then
        // notifies the adapter.
        adapter = new DomainPhotoAdapter(this, FriendCircleCache.items);
        listView.setAdapter(adapter);
        // A loadedAt of 0 means never loaded. An empty cache is fetched again too, so a circle
        // with no posts reloads on every opening.
        if (FriendCircleCache.loadedAt == 0 || FriendCircleCache.items.isEmpty()) {
            load();
        } else {
            // Cached posts show at once without a network call.
            emptyView.setVisibility(View.GONE);
        }
    }

    /** Opening the friend circle reads its notices: the Me-tab badge is refreshed. */
    private void markNoticesRead() {
        new AppDataManager(this).readAllNotiEvents();
        List<Object> listeners = MyApplication.getInstance().getListeners("LISTENER_FC_NOTI");
        // Loops over a copy, so a listener that registers or unregisters during notifyRefresh does
        // not disturb the iteration.
        for (Object l : new ArrayList<>(listeners)) {
            if (l instanceof NotiListener2) {
                NotiListener2.notifyRefresh((NotiListener2) l);
            }
        }
    }

    private void load() {
        new Thread() {
            @Override
            public void run() {
                // Posts are parsed into this local list off the UI thread; the shared cache is
                // touched only inside runOnUiThread.
                final List<NotiEvent> posts = new ArrayList<>();
                ApiResult r = new ApiRequest(FriendCircleActivity.this).post("query_fc_posts",
                        ApiRequest.params("mobile", UserSession.getInstance().getMobile()));
                try {
                    // Data that is not a JSON array leaves the list empty, yet a successful result
                    // still replaces the cache with that empty list.
                    if (r.isSuccess() && r.getData() instanceof JSONArray) {
                        JSONArray a = (JSONArray) r.getData();
                        for (int i = 0; i < a.length(); i++) {
                            JSONObject o = a.getJSONObject(i);
                            NotiEvent e = new NotiEvent();
                            e.postId = o.optString("post_id");
                            e.operator = o.optString("operator");
                            e.optime = o.optString("optime");
                            e.setContent(o.optString("content"));
                            JSONArray photos = o.optJSONArray("photos");
                            // A post without a photos array gets no photos; posts and photos keep
                            // the server's order.
                            for (int j = 0; photos != null && j < photos.length(); j++) {
                                JSONObject p = photos.getJSONObject(j);
                                FcItem item = new FcItem();
                                item.id = p.optString("id");
                                item.imageName = p.optString("name");
                                item.path = p.optString("path");
                                e.photos.add(item);
                            }
                            posts.add(e);
                        }
                    }
                } catch (Exception e) {
                    // A parse error keeps the posts parsed so far, and ok still follows
                    // r.isSuccess(), so those posts are what replaces the cache.
                    Log.e(e);
                }
                final boolean ok = r.isSuccess();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the cache stays as it was, and the load-failed text shows
                        // only if the cache is empty.
                        if (ok) {
                            FriendCircleCache.items.clear();
                            FriendCircleCache.items.addAll(posts);
                            // A nonzero loadedAt marks the cache as loaded for later openings.
                            FriendCircleCache.loadedAt = System.currentTimeMillis();
                        }
                        adapter.notifyDataSetChanged();
                        emptyView.setText(ok ? R.string.appcenter_fc_empty : R.string.appcenter_load_failed);
                        emptyView.setVisibility(FriendCircleCache.items.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }.start();
    }
}
