package com.ralreno.oncon.camera.util;

/** Log of the camera code: c = debug, a = exception, written through the app's log. */
public class Log {
    public static final String TAG = "camera";

    public static void c(Object msg) {
        com.ralreno.core.util.Log.debug(TAG, msg);
    }

    public static void c(String tag, Object msg) {
        com.ralreno.core.util.Log.debug(tag, msg);
    }

    public static void a(Throwable t) {
        com.ralreno.core.util.Log.error(TAG, String.valueOf(t.getMessage()), t);
    }
}
