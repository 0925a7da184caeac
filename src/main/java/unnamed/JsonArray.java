package unnamed;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON array used by the Weex modules. It is a fastjson JSONArray, so a JSCallback serializes it
 * as JSON.
 */
public class JsonArray extends JSONArray {

    public JsonArray() {
        super();
    }

    public JsonArray(List<Object> list) {
        super(list == null ? new ArrayList<Object>() : list);
    }
}
