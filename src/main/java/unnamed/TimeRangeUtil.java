package unnamed;

import android.text.TextUtils;

import java.util.Calendar;

/** Daily time ranges written "HH:mm". */
public class TimeRangeUtil {

    /** Minutes after midnight of "HH:mm", or -1 when unreadable. */
    static int minutes(String hhmm) {
        if (TextUtils.isEmpty(hhmm)) {
            return -1;
        }
        String[] p = hhmm.trim().split(":");
        try {
            return Integer.parseInt(p[0]) * 60 + (p.length > 1 ? Integer.parseInt(p[1]) : 0);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Whether now lies in [start, end]; a range whose end is before its start runs over midnight
     * ("22:00"–"07:00"). Missing times mean the whole day.
     */
    public static boolean isNowBetween(String start, String end) {
        int s = minutes(start);
        int e = minutes(end);
        if (s < 0) {
            s = 0;
        }
        if (e < 0) {
            e = 23 * 60 + 59;
        }
        Calendar c = Calendar.getInstance();
        int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        return s <= e ? now >= s && now <= e : now >= s || now <= e;
    }
}
