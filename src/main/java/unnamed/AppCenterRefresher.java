/*
 * refresh checks a per-key timestamp in private preferences and lets only one refresh run at a
 * time. It then runs refreshNow on a named worker thread. Only a true result stores the new
 * timestamp and calls AppCenterUtils.reload, so a failed or partial refresh is retried on the next
 * call. refreshNow blocks and does the two server calls and table writes itself.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AppAdData;
import com.ralreno.oncon.data.PersonAppData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Refreshes the app store data of the current enterprise: ads (HTTP query_app_ad → data
 * [{id,imageurl,url}] → app_ad table) and the store apps (query_all_app → data [app] →
 * all_app / all_app_detail). Without force it runs only when the last refresh of this account
 * and enterprise is more than 24 hours old. Then it broadcasts ONCON_MYAPP_CHANGEED.
 */
public class AppCenterRefresher {
    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms.
     */
    public static final long INTERVAL = 24 * 60 * 60 * 1000L;
    private static final String PREF_NAME = "oncon_appcenter_refresh";
    private static final AtomicBoolean running = new AtomicBoolean(false);

    public static void refresh() {
        refresh(false);
    }

    public static void refresh(final boolean force) {
        final MyApplication app = MyApplication.getInstance();
        final SharedPreferences prefs = app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The key joins the account's database name and the enterprise code with "_". With no
        // enterprise code the key simply ends in "_".
        final String key = UserSession.getInstance().getDatabase() + "_" + AppDataManager.enterCode();
        // The stored time defaults to 0, so the first call for a key always passes this check.
        if (!force && System.currentTimeMillis() - prefs.getLong(key, 0L) < INTERVAL) {
            return;
        }
        // A call made while another refresh is running is dropped, not queued, even with force
        // set.
        if (!running.compareAndSet(false, true)) {
            return;
        }
        new Thread("AppCenterRefresher") {
            @Override
            public void run() {
                try {
                    if (refreshNow()) {
                        // The timestamp is written only after a full success. Any failure leaves
                        // the old time, so the next unforced call tries again.
                        prefs.edit().putLong(key, System.currentTimeMillis()).apply();
                        AppCenterUtils.reload();
                    }
                } catch (Throwable t) {
                    Log.e(t);
                } finally {
                    // Cleared in finally, so an exception cannot leave the flag stuck and block
                    // every later refresh.
                    running.set(false);
                }
            }
        }.start();
    }

    public static boolean refreshNow() throws Exception {
        MyApplication app = MyApplication.getInstance();
        String enterCode = AppDataManager.enterCode();
        AppDataManager manager = new AppDataManager(app);
        ApiResult ads = new ApiRequest(app).post("query_app_ad", ApiRequest.params("enter_code", enterCode));
        // A failed ad query stops here, before the store query, and neither table is touched.
        if (!ads.isSuccess()) {
            return false;
        }
        // Non-array data skips the ad update but still goes on to the store apps. An empty array
        // clears app_ad, since saveAds deletes all rows first.
        if (ads.getData() instanceof JSONArray) {
            JSONArray a = (JSONArray) ads.getData();
            List<AppAdData> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                AppAdData d = new AppAdData();
                d.id = o.optString("id");
                d.imageurl = o.optString("imageurl");
                d.url = o.optString("url");
                // sort records the server order. saveAds stores rows in list order, and getAds
                // rebuilds sort from _id order.
                d.sort = i;
                list.add(d);
            }
            manager.getAdManager().saveAds(list);
        }
        ApiResult store = new ApiRequest(app).post("query_all_app", ApiRequest.params(
                "enter_code", enterCode, "mobile", UserSession.getInstance().getMobile()));
        if (store.isSuccess() && store.getData() instanceof JSONArray) {
            JSONArray a = (JSONArray) store.getData();
            for (int i = 0; i < a.length(); i++) {
                PersonAppData d = new PersonAppData();
                // Apps are saved one by one, with no surrounding transaction. A malformed element
                // throws after the earlier apps were saved; the thread in refresh then logs it
                // without updating the timestamp.
                d.parseFromJson(a.getJSONObject(i));
                LocalAppStore.saveApp(BackgroundTasks.getInstance().getDatabase(UserSession.getInstance().getDatabase()), d);
            }
        } else {
            // The ads may already have been replaced at this point, but a false result still
            // leaves the timestamp unchanged.
            return false;
        }
        return true;
    }
}
