package unnamed;

import com.ralreno.core.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/** org.json helpers. */
public class JsonObjectUtil {

    public static JSONObject toJsonObject(String text) throws JSONException {
        return new JSONObject(text == null ? "{}" : text);
    }

    /** Never throws: malformed text gives an empty object. */
    public static JSONObject parseJson(String text) {
        try {
            return toJsonObject(text);
        } catch (Exception e) {
            Log.e(e);
            return new JSONObject();
        }
    }

    /** The object under key; a JSON string holding an object is parsed too. */
    public static JSONObject getJsonObject(JSONObject parent, String key) throws JSONException {
        Object v = parent.get(key);
        if (v instanceof JSONObject) {
            return (JSONObject) v;
        }
        return new JSONObject(String.valueOf(v));
    }
}
