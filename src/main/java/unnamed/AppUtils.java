package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ralreno.oncon.application.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AppUtils {

    /**
     * Check list empty boolean.
     *
     * @param list the list
     * @return the boolean
     */
    public static boolean isListEmpty(List list) {
        return list == null || list.size() == 0;
    }

    public static boolean isMapEmpty(Map map) {
        return map == null || map.size() == 0;
    }

    public static boolean isEmpty(String string) {
        return TextUtils.isEmpty(string);
    }

    public static boolean isNull(Uri uri) {
        return uri == null;
    }

    public static long lastClickTime;
    private static final int MAX_CLICK_INTERVAL = 1000;

    /**
     * 判断短时间内是否快速点击
     *
     * @return true boolean
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < MAX_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;

    }

    /**
     * Is numeric boolean.
     *
     * @param str the str
     * @return the boolean
     */
    public static boolean isNumeric(String str) {//检验是否是数字
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return TextUtils.isDigitsOnly(str);
    }

    public static Context getContext() {
        return MyApplication.getInstance();
    }

    /**
     * Get string string.
     *
     * @param res the res
     * @return the string
     */
    public static String getString3(int res) {
        return MyApplication.getInstance().getString(res);
    }

    /**
     * Get string 2 string.
     *
     * @param res  the res
     * @param args the args
     * @return the string
     */
    public static String getString2(int res, int args) {
        return MyApplication.getInstance().getString(res, args);
    }


    public static Calendar parseDate(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        try {
            Date date = format.parse(time);
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    public static String formatDate(Calendar time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return format.format(time.getTime());
    }

}
