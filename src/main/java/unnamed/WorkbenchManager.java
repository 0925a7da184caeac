/*
 * Fetches workbenches and their modules with blocking ApiRequest posts, then maps the returned
 * JSON arrays into WorkbenchData and WorkbenchModuleData lists. Both calls send
 * AppDataManager.enterCode(). The list call also sends the session's mobile, and the module call
 * sends the chosen workbench id. A failed request or data that is not a JSONArray yields an empty
 * list, never null.
 */
package unnamed;

import com.ralreno.oncon.activity.appcenter.data.WorkbenchData;
import com.ralreno.oncon.activity.appcenter.data.WorkbenchModuleData;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.PersonAppData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Workbenches of the apps page and their modules, asked from the HTTP API on the caller's
 * (worker) thread: query_workbench_list → data [{id,name}], query_workbench_modules →
 * data [{id,name,apps:[app json]}].
 */
public class WorkbenchManager {
    public String account;

    public WorkbenchManager(String account) {
        this.account = account;
    }

    public List<WorkbenchData> getWorkbenches() {
        List<WorkbenchData> list = new ArrayList<>();
        // The mobile comes from UserSession.getMobile, which falls back to the account when no
        // mobile is set.
        ApiResult r = new ApiRequest(MyApplication.getInstance()).post("query_workbench_list",
                ApiRequest.params("enter_code", AppDataManager.enterCode(), "mobile", UserSession.getInstance().getMobile()));
        if (r.isSuccess() && r.getData() instanceof JSONArray) {
            JSONArray a = (JSONArray) r.getData();
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                // Entries that are not objects are skipped. A missing id or name becomes an empty
                // string through optString.
                if (o != null) {
                    WorkbenchData d = new WorkbenchData();
                    d.workbenchId = o.optString("id");
                    d.workbenchName = o.optString("name");
                    list.add(d);
                }
            }
        }
        return list;
    }

    public List<WorkbenchModuleData> getModules(String workbenchId) {
        List<WorkbenchModuleData> list = new ArrayList<>();
        ApiResult r = new ApiRequest(MyApplication.getInstance()).post("query_workbench_modules",
                ApiRequest.params("enter_code", AppDataManager.enterCode(), "workbench_id", workbenchId));
        if (r.isSuccess() && r.getData() instanceof JSONArray) {
            JSONArray a = (JSONArray) r.getData();
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                if (o == null) {
                    continue;
                }
                WorkbenchModuleData m = new WorkbenchModuleData();
                m.moduleId = o.optString("id");
                m.moduleName = o.optString("name");
                JSONArray apps = o.optJSONArray("apps");
                // A missing apps array leaves the module without added apps, but the module is
                // still put in the list.
                for (int j = 0; apps != null && j < apps.length(); j++) {
                    JSONObject ao = apps.optJSONObject(j);
                    if (ao != null) {
                        PersonAppData app = new PersonAppData();
                        app.parseFromJson(ao);
                        // idx is the app's position among the apps kept so far, so skipped entries
                        // leave no gaps. For entries object, 5, object, the two apps get idx 0 and
                        // 1.
                        app.idx = m.apps.size();
                        m.apps.add(app);
                    }
                }
                list.add(m);
            }
        }
        return list;
    }
}
