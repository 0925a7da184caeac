package unnamed;

import android.text.TextUtils;

import com.ralreno.core.util.Log;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An XML request of the SIP side: {@code <request><version/><id/><type/><action/>...params</request>}
 * posted to the API address (the template's ${NAME} is the type); the answer's XML goes to
 * response(), and getResult() gives what the subclass read from it.
 */
public abstract class RequestBase {
    public final Params params = new Params();

    /** The request's elements in order; put replaces a same-named one. */
    public static class Params {
        public final List<RequestParam> list = new ArrayList<>();

        public void put(String name, String value) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).name.equals(name)) {
                    list.set(i, new RequestParam(name, value));
                    return;
                }
            }
            list.add(new RequestParam(name, value));
        }

        public void add(RequestParam param) {
            list.add(param);
        }

        public String get(String name) {
            for (RequestParam p : list) {
                if (p.name.equals(name)) {
                    return p.value;
                }
            }
            return null;
        }
    }

    public void setId() {
        params.put("id", NetworkInterface.randomNumber());
    }

    public void setType(String type) {
        params.put("type", type);
    }

    public void setAction(String action) {
        params.put("action", action);
    }

    public String toXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><request>");
        for (RequestParam p : params.list) {
            sb.append('<').append(p.name).append('>').append(escape(p.value)).append("</").append(p.name).append('>');
        }
        return sb.append("</request>").toString();
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Posts the request to the API address and reads the answer; false when nothing came back. */
    public boolean execute() {
        return execute(ApiClient.commonHttps);
    }

    public boolean execute(String urlTemplate) {
        if (TextUtils.isEmpty(urlTemplate)) {
            return false;
        }
        String type = StringUtil2.nullToEmpty(params.get("type"));
        String url = urlTemplate.replace("${NAME}", type)
                .replace("${VERSION}", "v" + StringUtil2.nullToEmpty(params.get("version")))
                .replace("${SECURITY}", "false");
        try {
            String res = new HttpClient().post(url, toXml().getBytes("UTF-8"), 30000, "text/xml;charset=UTF-8");
            if (TextUtils.isEmpty(res)) {
                return false;
            }
            response(new ByteArrayInputStream(res.getBytes("UTF-8")));
            return true;
        } catch (Exception e) {
            Log.error(NetworkInterface.TAG, e);
            return false;
        }
    }

    public abstract Object getResult();

    public abstract void response(java.io.InputStream instream);
}
