package com.ralreno.oncon.camera.util;

/** Log of the camera code, written through the app's log. */
public class Log {
    public static final String TAG = "camera";

    public static void debug(Object msg) {
        com.ralreno.core.util.Log.debug(TAG, msg);
    }

    public static void debug(String tag, Object msg) {
        com.ralreno.core.util.Log.debug(tag, msg);
    }

    public static void exception(Throwable t) {
        com.ralreno.core.util.Log.error(TAG, String.valueOf(t.getMessage()), t);
    }
}
