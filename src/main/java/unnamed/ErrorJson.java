package unnamed;

import org.json.JSONObject;

/** A local failure in the server's answer form: {"status":"1","desc":message}. */
public class ErrorJson {

    public static String wrap(String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", "1");
            json.put("desc", message == null ? "" : message);
        } catch (Exception e) {
            return "{\"status\":\"1\"}";
        }
        return json.toString();
    }
}
