/*
 * Static front for event statistics: every method forwards to StatisticsUtil, either to onEvent
 * with a context, event id, label and value, or to recordEnterCode. The overloads without a
 * context use the MyApplication instance and pass null label and value, so code without a Context
 * at hand can still record an event.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.application.MyApplication;

/** Click and page statistics of the app screens, handed to StatisticsUtil. */
public class ClickStatistics {

    public static void record(String eventId) {
        StatisticsUtil.onEvent(MyApplication.getInstance(), eventId, null, null);
    }

    public static void onEvent(String eventId) {
        record(eventId);
    }

    public static void onPageEvent(String pageId) {
        record(pageId);
    }

    public static void recordEvent(Context context, String eventId, String label, String value) {
        StatisticsUtil.onEvent(context, eventId, label, value);
    }

    public static void onAppEvent(Context context, String eventId, String label, String value) {
        StatisticsUtil.onEvent(context, eventId, label, value);
    }

    public static void onEvent(Context context, String eventId, String label, String value) {
        StatisticsUtil.onEvent(context, eventId, label, value);
    }

    /**
     * The three-argument form passes null as the value, so only the label reaches StatisticsUtil.
     */
    public static void onEvent(Context context, String eventId, String label) {
        StatisticsUtil.onEvent(context, eventId, label, null);
    }

    public static void recordEnterCode(String code) {
        StatisticsUtil.recordEnterCode(code);
    }
}
