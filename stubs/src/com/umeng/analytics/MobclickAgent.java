// Stand-in for the Umeng analytics SDK (com.umeng.umsdk:common / analytics), which no registry here serves.
// Events are kept in memory only; nothing is sent to Umeng.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

    public enum PageMode {
        AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL
    }

    public static PageMode pageMode = PageMode.AUTO;
    public static final List<String> events = new ArrayList<String>();

    public static void onEvent(Context context, String eventId) {
        synchronized (events) {
            events.add(eventId);
        }
    }

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void onKillProcess(Context context) {
        synchronized (events) {
            events.clear();
        }
    }
}
