/*
 * Static helpers the app calls around the IM session. showLoginState posts a non-cancelable dialog
 * to the UI thread, and its confirm button hands the session data to AppSessionManager for logout.
 * syncAppConfig fetches the server configuration, replaces the whole "oncon_app_config"
 * preferences file with its key/value pairs, then calls refreshAppConfig. refreshAppConfig reads
 * that file back and passes it as a string map to AppSessionManager.applyServerConfig, and it also
 * works alone on whatever was stored earlier.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.QueryLoginStateData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * App-side helpers of the IM hub: local broadcasts, the "logged in elsewhere" prompt with logout,
 * and the app configuration the server pushes (type-32 notices).
 */
public class AppHelper {

    /**
     * Preferences file that holds the last server configuration; syncAppConfig writes it and
     * refreshAppConfig reads it.
     */
    public static final String CONFIG_PREFS = "oncon_app_config";
    public static final String TYPE_QUERY_APP_CONFIG = "query_app_config";

    public static void sendLocalBroadcast(Context context, Intent intent) {
        LocalBroadcast.getInstance(context).send(intent);
    }

    /** Tells the user the session ended on another terminal; confirming logs out to the login screen. */
    public static void showLoginState(final Activity activity, final QueryLoginStateData data, final boolean clearImCache) {
        // A finishing activity cannot show a dialog, and without data there is nothing to report,
        // so both cases return silently.
        if (activity == null || activity.isFinishing() || data == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ConfirmDialog dialog = new ConfirmDialog(activity);
                dialog.setTitle(R.string.im_login_state_title);
                // Subtitle choice: a password change elsewhere wins; otherwise login time and IP
                // are shown when at least one is present, with an absent one as empty text (time
                // null and ip set gives an empty time slot); otherwise a generic message.
                if (data.type == QueryLoginStateData.Type.change_pwd_on_other_terminal) {
                    dialog.setSubtitle(R.string.im_pwd_changed_other_terminal);
                } else if (!TextUtils.isEmpty(data.loginTime) || !TextUtils.isEmpty(data.ip)) {
                    dialog.setSubtitle(activity.getString(R.string.im_login_other_terminal,
                            StringUtil2.nullToEmpty(data.loginTime), StringUtil2.nullToEmpty(data.ip)));
                } else {
                    dialog.setSubtitle(R.string.im_login_other_device);
                }
                // Not cancelable, so the dialog can only be left through the confirm button, which
                // always logs out.
                dialog.setCancelable(false);
                dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        AppSessionManager.logoutActivityWithData(activity, data, clearImCache);
                    }
                });
                dialog.show();
            }
        });
    }

    public static void logout(Activity activity, boolean clearImCache) {
        AppSessionManager.logoutActivity(activity, clearImCache);
    }

    /**
     * Fetches the app configuration (key/value pairs) from the server, stores it and applies it.
     * With force false a stored configuration is only applied.
     */
    public static boolean syncAppConfig(boolean force, boolean applyOnly) {
        Context context = MyApplication.getInstance();
        // Only force true with applyOnly false goes to the network; any other pair just re-applies
        // what is stored.
        if (!force || applyOnly) {
            return refreshAppConfig();
        }
        NetworkInterface ni = new NetworkInterface(context);
        ApiResult result = ni.parseResponse(ni.postJson(ApiClient.commonHttps, TYPE_QUERY_APP_CONFIG, "1.0",
                ni.buildSessionJson("1.0", TYPE_QUERY_APP_CONFIG)));
        // A failed call or a body that is not a JSON object leaves the stored configuration
        // untouched.
        if (!result.isSuccess() || !(result.getObject() instanceof JSONObject)) {
            return false;
        }
        JSONObject config = ((JSONObject) result.getObject()).optJSONObject("config");
        if (config == null) {
            return false;
        }
        SharedPreferences.Editor e = context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE).edit();
        // Clearing first makes the stored set exactly the new config: keys the server no longer
        // sends are dropped.
        e.clear();
        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            e.putString(k, config.optString(k));
        }
        // commit writes synchronously, so refreshAppConfig below reads the new values.
        e.commit();
        return refreshAppConfig();
    }

    /** Applies the stored configuration; a configuration without the API address is not applied. */
    public static boolean refreshAppConfig() {
        Map<String, ?> stored = MyApplication.getInstance().getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE).getAll();
        // A stored set lacking common_https, which includes the case where nothing was ever
        // stored, is not applied and yields false.
        if (!stored.containsKey("common_https")) {
            return false;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        for (Map.Entry<String, ?> en : stored.entrySet()) {
            map.put(en.getKey(), String.valueOf(en.getValue()));
        }
        AppSessionManager.applyServerConfig(map);
        return true;
    }
}
