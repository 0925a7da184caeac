/*
 * Shows a 24-hour time picker seeded from an "HH:mm" string, and reports the chosen time back as a
 * zero-padded "HH:mm".
 */
package unnamed;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * 时间选择框（免打扰起止时间），初始时间为 "HH:mm"，选定后回调 "HH:mm"。
 */
public class SoundSettings {

    public interface OnTimeSelectedListener {
        void onTimeSelected(String time);
    }

    public Context context;
    public int hour;
    public int minute;

    public SoundSettings(Context context, String time) {
        this.context = context;
        try {
            // "7:5" parses to hour 7 and minute 5. Any unparsable input falls back to 00:00, for
            // example null, "8" with no minutes, or "ab:cd".
            String[] p = time.trim().split(":");
            hour = Integer.parseInt(p[0]);
            minute = Integer.parseInt(p[1]);
        } catch (Exception e) {
            hour = 0;
            minute = 0;
        }
    }

    public void show(final OnTimeSelectedListener listener) {
        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int h, int m) {
                if (listener != null) {
                    // Locale.US keeps the digits ASCII; hour 7 and minute 5 become "07:05".
                    listener.onTimeSelected(String.format(Locale.US, "%02d:%02d", h, m));
                }
            }
        }, hour, minute, true).show();
    }
}
