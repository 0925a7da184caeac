package unnamed;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.core.util.Log;

/** Parses the JSON strings the Weex pages send into JsonMap. */
public class JsonParseUtil {

    /**
     * Never throws: empty or malformed text gives an empty JsonMap, so callers outside a try
     * (YXDevice.openScan) are safe.
     */
    public static JsonMap parseJson(String text) {
        if (text == null || text.trim().length() == 0) {
            return new JsonMap();
        }
        try {
            JSONObject o = JSON.parseObject(text);
            return o == null ? new JsonMap() : new JsonMap(o);
        } catch (Exception e) {
            Log.e(e);
            return new JsonMap();
        }
    }
}
