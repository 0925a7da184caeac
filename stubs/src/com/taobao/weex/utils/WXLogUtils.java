// Stand-in for the Apache Weex SDK (com.taobao.weex): its log helper, over android.util.Log.
package com.taobao.weex.utils;

import android.util.Log;

public class WXLogUtils {
    public static void eTag(String tag, Throwable e) {
        Log.e(tag, e == null ? "" : e.toString(), e);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg == null ? "" : msg);
    }
}
