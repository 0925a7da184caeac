/*
 * Replacement for the app's server, which can't be had here: part of the stand-in HTTP API and
 * file server that the app and its tests talk to on 127.0.0.1.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** One API request: its JSON (or XML) fields, the store, and the session it came with. */
public class Request {
    public final ReplacementServer server;
    public final Store store;
    public final String type;
    public final Map<String, Object> body;
    /** The valid session named by the body's sessionid, or null. */
    public Store.Session session;

    public Request(ReplacementServer server, String type, Map<String, Object> body) {
        this.server = server;
        this.store = server.store();
        this.type = type;
        this.body = body;
    }

    /** The field as text; "" when absent or null. */
    public String str(String key) {
        Object v = body.get(key);
        if (v == null) {
            return "";
        }
        if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) {
            return String.valueOf(((Double) v).longValue());
        }
        return String.valueOf(v).trim();
    }

    public boolean has(String key) {
        return !str(key).isEmpty();
    }

    public List<String> list(String key) {
        List<String> out = new ArrayList<>();
        Object v = body.get(key);
        if (v instanceof List) {
            for (Object o : (List<?>) v) {
                if (o != null && !String.valueOf(o).isEmpty()) {
                    out.add(String.valueOf(o));
                }
            }
        } else if (v instanceof String && !((String) v).isEmpty()) {
            for (String s : ((String) v).split(",")) {
                if (!s.trim().isEmpty()) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    /**
     * The user the request speaks for: the session's user, else the first of the given fields
     * that names a known user (mobile, account, userid ...).
     */
    public Store.User user(String... fields) {
        if (session != null) {
            return session.user;
        }
        for (String f : fields) {
            Store.User u = store.findUser(str(f));
            if (u != null) {
                return u;
            }
        }
        return null;
    }

    /** Records an event for the IM side (system message from 900/901). */
    public void imEvent(Object... keyValues) {
        server.imEvent(Json.obj(keyValues));
    }

    public Store.User user() {
        return user("mobile", "account", "userid");
    }
}
