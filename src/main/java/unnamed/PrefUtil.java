package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Two roles: static custom texts kept in the "pref_util" preferences (e.g. a tab's custom
 * title, "" when none), and, as an instance, a lookup of resources of one type by name.
 */
public class PrefUtil {

    public static final String PREFS = "pref_util";

    public Context context;
    public String resourceType;

    public PrefUtil(Context context, String resourceType) {
        this.context = context;
        this.resourceType = resourceType;
    }

    public static String getString(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * Resource id of the given name in this helper's type, 0 when there is none.
     */
    public int getId(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, resourceType, context.getPackageName());
    }

    /**
     * The string resource of that name, or "" when there is none.
     */
    public String getString(String name) {
        int id = getId(name);
        return id == 0 ? "" : context.getString(id);
    }
}
