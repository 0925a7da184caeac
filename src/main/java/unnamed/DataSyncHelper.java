/*
 * Starts a company-list sync on its own thread unless one is already marked running or syncing is
 * disabled. The fetched list is saved and the last-sync time stamped, then every registered
 * CompanyListCallback gets the result. Only the sync() entry goes on to refresh the app list
 * afterwards.
 */
package unnamed;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.CompanyData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Pull-to-refresh sync of the apps page: the enterprises of the account (HTTP
 * query_company_list → data [{enter_code,enter_name}] → companylist table), answered to every
 * CompanyListCallback in MyApplication's "LISTENER_SYNC_COMPANYLIST" list (data: the stored
 * ArrayList of CompanyData), then my app list.
 */
public class DataSyncHelper {
    /**
     * Volatile, so a change from any thread is seen at the next start check; a running sync is not
     * stopped.
     */
    private static volatile boolean enabled = true;
    private static final AtomicBoolean syncing = new AtomicBoolean(false);

    public static void setSyncEnabled(boolean value) {
        enabled = value;
    }

    /** Forgets the last sync (language change), so the next one runs afresh. */
    public static void resetSync() {
        // Clearing the flag while a sync runs lets another one start alongside it.
        syncing.set(false);
        MyApplication.getInstance().settings.setSynCompanyLastTime(0L);
    }

    /** Company list, then my apps. */
    public static void sync() {
        syncCompanyList(true);
    }

    public static void syncCompanyList() {
        syncCompanyList(false);
    }

    private static void syncCompanyList(final boolean thenApps) {
        // compareAndSet claims the flag atomically, so of two concurrent calls only one starts a
        // thread.
        if (!enabled || !syncing.compareAndSet(false, true)) {
            return;
        }
        new Thread("DataSyncHelper") {
            @Override
            public void run() {
                ApiResult result;
                try {
                    result = fetchCompanies();
                } catch (Throwable t) {
                    Log.e(t);
                    // A thrown error becomes a result with code "1" and the error message, so
                    // callbacks are still answered.
                    result = new ApiResult("1", t.getMessage());
                } finally {
                    // Cleared before the callbacks run, so a callback may start the next sync.
                    syncing.set(false);
                }
                List<Object> listeners = MyApplication.getInstance().getListeners("LISTENER_SYNC_COMPANYLIST");
                // Iterates over a copy, so a callback that registers or unregisters listeners does
                // not disturb the loop.
                for (Object l : new ArrayList<>(listeners)) {
                    if (l instanceof CompanyListCallback) {
                        ((CompanyListCallback) l).onCompanyListResult(result);
                    }
                }
                if (thenApps) {
                    AppListRefresher.refresh();
                }
            }
        }.start();
    }

    private static ApiResult fetchCompanies() throws Exception {
        MyApplication app = MyApplication.getInstance();
        ApiResult r = new ApiRequest(app).post("query_company_list", ApiRequest.params(
                "mobile", UserSession.getInstance().getMobile()));
        if (!r.isSuccess()) {
            return r;
        }
        ArrayList<CompanyData> list = new ArrayList<>();
        // Data that is not an array yields an empty list, which is still saved over the stored
        // companies.
        if (r.getData() instanceof JSONArray) {
            JSONArray a = (JSONArray) r.getData();
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                CompanyData d = new CompanyData();
                d.enter_code = o.optString("enter_code");
                d.enter_name = o.optString("enter_name");
                list.add(d);
            }
        }
        new AppPrefs(UserSession.getInstance().getDatabase()).saveCompanies(list);
        if (app.settings != null) {
            app.settings.setSynCompanyLastTime(System.currentTimeMillis());
        }
        // Callbacks receive the saved list in place of the raw JSON.
        r.setData(list);
        return r;
    }
}
