package unnamed;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * JSON object used by the Weex modules (requests parsed by JsonParseUtil, replies handed to
 * JSCallback). It is a fastjson JSONObject, so a JSCallback serializes it as JSON.
 */
public class JsonMap extends JSONObject {

    public JsonMap() {
        super();
    }

    public JsonMap(Map<String, Object> map) {
        super(map);
    }

    public Object put(String key, String value) throws JsonException {
        return putChecked(key, value);
    }

    public Object put(String key, int value) throws JsonException {
        return putChecked(key, value);
    }

    public Object put(String key, long value) throws JsonException {
        return putChecked(key, value);
    }

    public Object put(String key, boolean value) throws JsonException {
        return putChecked(key, value);
    }

    public Object put(String key, JsonArray value) throws JsonException {
        return putChecked(key, value);
    }

    public Object put(String key, JsonMap value) throws JsonException {
        return putChecked(key, value);
    }

    private Object putChecked(String key, Object value) throws JsonException {
        if (key == null) {
            throw new JsonException("null key");
        }
        return super.put(key, value);
    }

    /** The array under key, or null when there is none. Nested fastjson arrays are wrapped. */
    public JsonArray getArray(String key) {
        Object v = get(key);
        if (v instanceof JsonArray) {
            return (JsonArray) v;
        }
        if (v instanceof JSONArray) {
            JsonArray array = new JsonArray((JSONArray) v);
            super.put(key, array);
            return array;
        }
        return null;
    }

    /** The object under key, or null when there is none. */
    public JsonMap getMap(String key) {
        Object v = get(key);
        if (v instanceof JsonMap) {
            return (JsonMap) v;
        }
        if (v instanceof JSONObject) {
            JsonMap map = new JsonMap((JSONObject) v);
            super.put(key, map);
            return map;
        }
        return null;
    }
}
