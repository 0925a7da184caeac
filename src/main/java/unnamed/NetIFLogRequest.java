/*
 * Collects call-log entries for one channel. Each log call builds a JSON record stamped with the
 * current time and appends it under a lock on the list. takeEntries drains the buffer under the
 * same lock, so every entry is handed out once.
 */
package unnamed;

import com.ralreno.core.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 接口/SDK 调用日志: log 记下一条, StatisticsUtil.report(this) 时一起上报.
 */
public class NetIFLogRequest {
    public String channel;
    private final List<JSONObject> entries = new ArrayList<JSONObject>();

    public NetIFLogRequest(String channel) {
        this.channel = channel;
    }

    /**
     * Null arguments become empty strings; if a put fails, the error is logged and the partly
     * filled record is still stored.
     */
    public void log(String action, String request, String response) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("kind", "netif");
            obj.put("channel", channel);
            obj.put("action", action == null ? "" : action);
            obj.put("request", request == null ? "" : request);
            obj.put("response", response == null ? "" : response);
            obj.put("time", System.currentTimeMillis());
        } catch (Exception e) {
            Log.error(e);
        }
        synchronized (entries) {
            entries.add(obj);
        }
    }

    public void log(String action, String response) {
        log(action, "", response);
    }

    public List<JSONObject> takeEntries() {
        synchronized (entries) {
            List<JSONObject> copy = new ArrayList<JSONObject>(entries);
            entries.clear();
            return copy;
        }
    }
}
