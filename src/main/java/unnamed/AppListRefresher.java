package unnamed;

import android.content.Intent;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.PersonAppData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fetches my apps of the current enterprise (HTTP query_person_app → data {categories:[{code,
 * name}], apps:[app]}), stores them in the myapp table, stamps the refresh time and broadcasts
 * ONCON_MYAPP_CHANGEED (and onAppListChanged to the "LISTENER_APP_NOTI" listeners) when the new
 * list is stored. One refresh runs at a time and calls meanwhile are dropped.
 */
public class AppListRefresher {
    private static final AtomicBoolean running = new AtomicBoolean(false);

    public static void refresh() {
        if (!running.compareAndSet(false, true)) {
            return;
        }
        new Thread("AppListRefresher") {
            @Override
            public void run() {
                boolean stored = false;
                try {
                    stored = refreshNow();
                } catch (Throwable t) {
                    Log.e(t);
                } finally {
                    running.set(false);
                }
                if (stored) {
                    AppSessionManager.sendAppBroadcast(new Intent("ONCON_MYAPP_CHANGEED"));
                    List<Object> listeners = MyApplication.getInstance().getListeners("LISTENER_APP_NOTI");
                    for (Object l : new ArrayList<>(listeners)) {
                        if (l instanceof NotiListener) {
                            NotiListener.notifyAppListChanged((NotiListener) l);
                        }
                    }
                }
            }
        }.start();
    }

    /** Runs the refresh on the calling thread; true when the list was stored. */
    public static boolean refreshNow() throws Exception {
        MyApplication app = MyApplication.getInstance();
        String enterCode = AppDataManager.enterCode();
        String empId = AppDataManager.empId();
        ApiResult r = new ApiRequest(app).post("query_person_app", ApiRequest.params(
                "enter_code", enterCode, "empid", empId, "mobile", UserSession.getInstance().getMobile()));
        if (!r.isSuccess() || !(r.getData() instanceof JSONObject)) {
            return false;
        }
        JSONObject data = (JSONObject) r.getData();
        List<String[]> categories = new ArrayList<>();
        JSONArray cats = data.optJSONArray("categories");
        for (int i = 0; cats != null && i < cats.length(); i++) {
            JSONObject c = cats.getJSONObject(i);
            categories.add(new String[]{c.optString("code"), c.optString("name")});
        }
        List<PersonAppData> apps = new ArrayList<>();
        JSONArray list = data.optJSONArray("apps");
        for (int i = 0; list != null && i < list.length(); i++) {
            PersonAppData d = new PersonAppData();
            d.parseFromJson(list.getJSONObject(i));
            d.position = list.getJSONObject(i).optString("position", null);
            apps.add(d);
        }
        boolean saved = new AppDataManager(app).saveMyApps(enterCode, empId, apps, categories);
        if (saved && app.settings != null) {
            String now = AppDataManager.now();
            app.settings.setFreshPersonAppTime(enterCode, now);
            app.settings.setFreshPersonAppTime(UserSession.getInstance().getUserId(), now);
            // AppCenterFragment reads it under the empid
            app.settings.setFreshPersonAppTime(empId, now);
        }
        return saved;
    }
}
