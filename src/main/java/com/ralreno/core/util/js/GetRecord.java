/*
 * A process-wide singleton that carries one recording request from a JS page. getInstance updates
 * the context and the listener only with non-null arguments. startRecord opens RecordByJSActivity
 * with that context. returnRecord turns a file path into JSON and hands it to the listener once,
 * then clears the listener.
 */
package com.ralreno.core.util.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.activity.RecordByJSActivity;

import java.io.File;

/**
 * 网页/JS 请求录音：startRecord 打开录音界面 RecordByJSActivity，录完（或放弃）后 returnRecord
 * 把结果以 JSON 交给页面的监听者：{"status":"1","path":录音文件,"size":字节数}，放弃时 {"status":"0"}。
 * 一次只有一个录音请求，最后设置的监听者有效，结果交出后清除。
 */
public class GetRecord {
    public interface GetRecordListener {
        void getRecord(String result);
    }

    /**
     * Holds the last context it was given for the life of the process.
     */
    private static GetRecord instance;

    public Context context;
    public GetRecordListener listener;

    private GetRecord(Context context) {
        this.context = context;
    }

    public static synchronized GetRecord getInstance(Context context, GetRecordListener listener) {
        if (instance == null) {
            instance = new GetRecord(context);
        }
        // Null arguments keep the earlier values, so getInstance(null, null) still reaches the
        // page's listener.
        if (context != null) {
            instance.context = context;
        }
        if (listener != null) {
            instance.listener = listener;
        }
        return instance;
    }

    public void startRecord() {
        Intent intent = new Intent(context, RecordByJSActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * path 为空表示没有录音
     */
    public void returnRecord(String path) {
        JSONObject res = new JSONObject();
        // An empty path and a path whose file does not exist both give status "0" with an empty
        // path.
        File f = TextUtils.isEmpty(path) ? null : new File(path);
        if (f != null && f.exists()) {
            res.put("status", "1");
            res.put("path", path);
            // The length in bytes as reported by File.length.
            res.put("size", f.length());
        } else {
            res.put("status", "0");
            res.put("path", "");
        }
        GetRecordListener l;
        // The listener is taken and cleared under the same class lock as getInstance, so each
        // listener receives at most one result and a listener set afterwards waits for the next
        // one.
        synchronized (GetRecord.class) {
            l = listener;
            listener = null;
        }
        if (l != null) {
            // Called on the caller's thread, outside the lock.
            l.getRecord(res.toJSONString());
        } else {
            Log.d("GetRecord", "no listener for record result");
        }
    }
}
