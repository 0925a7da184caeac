package com.ralreno.oncon.weex;

import com.ralreno.core.util.Log;

import unnamed.JsonException;
import unnamed.JsonMap;

/** Helpers shared by the Weex modules. */
public class WeexUtil {
    public static final String TAG = "weex";

    /** Logs a module request or reply: tag names the call, e.g. "openScan:res". */
    public static void log(String msg, String tag) {
        Log.d(TAG, tag + " " + msg);
    }

    /** Failure reply {"status":"0","desc":desc}. */
    public static JsonMap genFailRes(String desc) {
        JsonMap map = new JsonMap();
        try {
            map.put("status", "0");
            map.put("desc", desc == null ? "" : desc);
        } catch (JsonException e) {
            Log.e(e);
        }
        return map;
    }
}
