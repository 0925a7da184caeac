/*
 * Collects analytics records (events, page views and HTTP call summaries) as JSON objects in one
 * shared queue and uploads them in batches to client_stat. Every enqueue checks whether the queue
 * has reached BATCH_SIZE or the upload interval has passed, and if so calls flush. flush moves the
 * queued records into a batch and posts it on a new thread, together with the user fields set
 * through setServerCode, setUser and recordEnterCode. A failed upload puts its batch back at the
 * front of the queue, within a cap.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 统计: 事件、页面和接口调用记录先排队, 攒够一批或到了上报间隔就在后台线程上报 (client_stat).
 * 事件记录有多个名字 (onEvent / trackEvent / recordEvent ...), 做的是同一件事.
 */
public class StatisticsUtil {
    public static final String TAG = "StatisticsUtil";
    public static final int BATCH_SIZE = 20;

    /**
     * 300000 ms is five minutes. The interval is checked only when a record arrives; no timer
     * fires on its own.
     */
    public static long uploadIntervalMs = 300000L;
    /**
     * These identity fields are read on the upload thread at post time, so a batch carries the
     * values current when it is sent, not when it was recorded.
     */
    public static String serverCode = "";
    public static String userId = "";
    public static String account = "";
    public static String deviceId = "";
    public static String enterCode = "";
    /**
     * Stays 0 until init or the first flush, and while it is 0 the interval check is skipped, so
     * only the batch size triggers uploads.
     */
    public static long lastUploadTime = 0L;
    public static Context appContext;

    /**
     * Every read and write of the queue happens inside synchronized (queue).
     */
    private static final List<JSONObject> queue = new ArrayList<JSONObject>();

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        lastUploadTime = System.currentTimeMillis();
    }

    public static void setServerCode(String code) {
        serverCode = code == null ? "" : code;
    }

    public static void setUser(String uid, String acct, String device) {
        userId = uid == null ? "" : uid;
        account = acct == null ? "" : acct;
        deviceId = device == null ? "" : device;
    }

    /**
     * The code is kept for every later upload and is also queued as a record of its own.
     */
    public static void recordEnterCode(String code) {
        enterCode = code == null ? "" : code;
        add("enter_code", enterCode, null, null);
    }

    // 事件

    public static void onEvent(Context context, String eventId, String label, String value) {
        add("event", eventId, label, value);
    }

    public static void onEvent(String eventId) {
        add("event", eventId, null, null);
    }

    public static void trackEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label, null);
    }

    public static void onEventWithValue(Context context, String eventId, String label, String value, long count) {
        // count is used only when value is null; a null value with count 3 stores "3".
        add("event", eventId, label, value == null ? String.valueOf(count) : value);
    }

    public static void trackEvent(Context context, String eventId, String label, String value) {
        onEvent(context, eventId, label, value);
    }

    public static void trackEventWithParams(Context context, String eventId, String label, String value) {
        onEvent(context, eventId, label, value);
    }

    public static void recordEvent(Context context, String eventId, String label, String value) {
        onEvent(context, eventId, label, value);
    }

    public static void logEvent(Context context, String eventId, String label, String value) {
        onEvent(context, eventId, label, value);
    }

    public static void logEvent(Context context, String eventId, String label, String value, long count) {
        onEventWithValue(context, eventId, label, value, count);
    }

    public static void recordClick(Context context, String eventId, String label) {
        onEvent(context, eventId, label, null);
    }

    // 页面

    public static void onPageEvent(String pageId) {
        add("page", pageId, null, null);
    }

    public static void trackPage(String pageId) {
        onPageEvent(pageId);
    }

    public static void recordPage(String pageId) {
        onPageEvent(pageId);
    }

    // 接口调用记录

    public static void report(StatisticsEntry entry) {
        // HTTP entries carry no id, so only the enabled switch is checked. Only type, url, error,
        // duration and start time are queued, not the request or response bodies.
        if (entry == null || !AnalyticsConfig.enabled) {
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("kind", "http");
            obj.put("type", entry.getType());
            obj.put("url", entry.getUrl());
            obj.put("error", entry.getError() == null ? "" : entry.getError());
            obj.put("duration", entry.getDuration());
            obj.put("time", entry.startTime);
        } catch (Exception e) {
            Log.error(TAG, e);
        }
        enqueue(obj);
    }

    public static void report(NetIFLogRequest request) {
        if (request == null) {
            return;
        }
        // Each taken entry goes through enqueue, and the batch-size check there may flush early.
        // The explicit flush then sends whatever remains, whatever its size.
        for (JSONObject obj : request.takeEntries()) {
            enqueue(obj);
        }
        flush();
    }

    /** 服务器通知立即上报 */
    public static void reportLogs(Map<String, String> map) {
        flush();
    }

    /**
     * Same effect as reportLogs: whatever is queued is sent now.
     */
    public static void uploadLogs(Context context, Map<String, String> map) {
        flush();
    }

    private static void add(String kind, String id, String label, String value) {
        // Records without an id are dropped. A failed put below is logged, and the partly filled
        // object is still queued.
        if (!AnalyticsConfig.enabled || TextUtils.isEmpty(id)) {
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("kind", kind);
            obj.put("id", id);
            obj.put("label", label == null ? "" : label);
            obj.put("value", value == null ? "" : value);
            obj.put("time", System.currentTimeMillis());
        } catch (Exception e) {
            Log.error(TAG, e);
        }
        enqueue(obj);
    }

    private static void enqueue(JSONObject obj) {
        boolean due;
        // Adding and deciding happen under one lock, but flush runs after the lock is released and
        // takes it again itself. For example, the 20th record makes the size 20, which meets
        // BATCH_SIZE and flushes.
        synchronized (queue) {
            queue.add(obj);
            // With the default interval, one record arriving five minutes after the last upload
            // triggers a flush even if the queue holds nothing else.
            due = queue.size() >= BATCH_SIZE
                    || (lastUploadTime > 0 && System.currentTimeMillis() - lastUploadTime >= uploadIntervalMs);
        }
        if (due) {
            flush();
        }
    }

    public static int pendingCount() {
        synchronized (queue) {
            return queue.size();
        }
    }

    /**
     * 把排队的记录在后台线程上报; 失败的放回队列.
     */
    public static void flush() {
        final List<JSONObject> batch;
        // The queue is copied and cleared under the lock, so records added while the upload runs
        // go into the next batch.
        synchronized (queue) {
            if (queue.isEmpty()) {
                return;
            }
            batch = new ArrayList<JSONObject>(queue);
            queue.clear();
        }
        // The clock resets when a batch leaves, not when it succeeds, so after a failure the
        // interval trigger waits another full interval.
        lastUploadTime = System.currentTimeMillis();
        // Falls back to the application instance when init was never called.
        final Context ctx = appContext != null ? appContext : MyApplication.getInstance();
        if (ctx == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray items = new JSONArray();
                    for (JSONObject o : batch) {
                        items.put(o);
                    }
                    JSONObject p = new JSONObject();
                    p.put("servercode", serverCode);
                    p.put("userid", userId);
                    p.put("account", account);
                    p.put("deviceid", deviceId);
                    p.put("entercode", enterCode);
                    p.put("items", items);
                    // The post blocks this background thread until the server answers.
                    ApiResult r = new ApiRequest(ctx).post("client_stat", p);
                    if (!r.isSuccess()) {
                        synchronized (queue) {
                            // The failed batch goes back at the front, ahead of newer records,
                            // only while fewer than 200 (BATCH_SIZE * 10) records wait; otherwise
                            // it is discarded.
                            if (queue.size() < BATCH_SIZE * 10) {
                                queue.addAll(0, batch);
                            }
                        }
                    }
                } catch (Throwable t) {
                    // An exception here, JSON errors included, is logged, and the batch is not put
                    // back.
                    Log.error(TAG, t);
                }
            }
        }).start();
    }

    /**
     * 上传某模块的日志文件(files/log/<模块>/ 下)到文件服务器, 在后台线程上传完后回调:
     * result 0 全部成功, -1 有失败; 列表为上传成功的文件.
     */
    public static void uploadModuleLogs(final Context context, final LogModule module, final UploadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> uploaded = new ArrayList<String>();
                int result = 0;
                // The directory is files/log/ plus the lower-cased enum name, so a constant named
                // CHAT reads files/log/chat. A missing directory gives null, and the callback then
                // gets 0 with an empty list.
                java.io.File[] files = new java.io.File(context.getFilesDir(), "log/" + module.name().toLowerCase()).listFiles();
                if (files != null) {
                    for (java.io.File file : files) {
                        // Files upload one at a time on this thread. One failure sets -1, but the
                        // remaining files are still tried.
                        ApiResult r = new com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp().uploadFile(file.getAbsolutePath());
                        if (r != null && r.isSuccess()) {
                            uploaded.add(file.getName());
                        } else {
                            result = -1;
                        }
                    }
                }
                // The callback runs on this background thread, not the main thread.
                if (callback != null) {
                    callback.afterUpload(result, uploaded);
                }
            }
        }).start();
    }
}
