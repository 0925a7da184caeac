package unnamed;

import com.ralreno.oncon.application.MyApplication;

/** This device's resource, the one the app sends as "res" to the server. */
public class ResourceUtil {

    public static String getResource() {
        return StringUtil2.nullToEmpty(AppUser.getRes(MyApplication.getInstance()));
    }
}
