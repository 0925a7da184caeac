/*
 * Replacement for the app's server, which can't be had here: part of the stand-in HTTP API and
 * file server that the app and its tests talk to on 127.0.0.1.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The file server the app reaches through FastdfsHttp and NetworkInterface:
 * <ul>
 * <li>POST /plugins/fileproxy/fileproxy?type=upload&amp;fileNameOrId=NAME, body = the raw bytes
 *     → {@code <result>group1/M00/00/00/RANDOM.ext</result>}</li>
 * <li>GET /plugins/fileproxy/fileproxy?type=delete&amp;fileNameOrId=ID → "0" (deleted) or "-1"</li>
 * <li>GET /00/00/RANDOM.ext (the id less "group1/M00/", as the app builds it) or /group1/M00/...
 *     → the bytes, 404 when unknown</li>
 * </ul>
 */
public class FileServer {

    private final ReplacementServer server;

    public FileServer(ReplacementServer server) {
        this.server = server;
    }

    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String type = query.getOrDefault("type", "");
            Store store = server.store();
            if (path.endsWith("/fileproxy") && "upload".equals(type)) {
                byte[] data = ReplacementServer.readAll(ex.getRequestBody());
                if (!"POST".equalsIgnoreCase(ex.getRequestMethod()) || data.length == 0) {
                    ReplacementServer.send(ex, 200, "text/plain;charset=UTF-8", "<error>empty upload</error>");
                    return;
                }
                String id;
                synchronized (store) {
                    id = store.storeFile(query.getOrDefault("fileNameOrId", "file"), data);
                }
                ReplacementServer.send(ex, 200, "text/plain;charset=UTF-8", "<result>" + id + "</result>");
            } else if (path.endsWith("/fileproxy") && "delete".equals(type)) {
                boolean removed;
                synchronized (store) {
                    removed = store.files.remove(fullId(query.getOrDefault("fileNameOrId", ""))) != null;
                }
                ReplacementServer.send(ex, 200, "text/plain;charset=UTF-8", removed ? "0" : "-1");
            } else if (path.endsWith("/fileproxy") && "download".equals(type)) {
                download(ex, fullId(query.getOrDefault("fileNameOrId", "")));
            } else {
                download(ex, fullId(path.startsWith("/") ? path.substring(1) : path));
            }
        } finally {
            ex.close();
        }
    }

    private void download(HttpExchange ex, String id) throws IOException {
        byte[] data = server.fileBytes(id);
        if (data == null) {
            ReplacementServer.send(ex, 404, "text/plain;charset=UTF-8", "no such file: " + id);
            return;
        }
        ReplacementServer.send(ex, 200, contentType(id), data);
    }

    /** Accepts the whole id or the id less its "group1/M00/" prefix. */
    static String fullId(String id) {
        String s = id == null ? "" : id;
        return s.startsWith("group1/") ? s : "group1/M00/" + s;
    }

    private static String contentType(String id) {
        String lower = id.toLowerCase();
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".gif")) {
            return "image/gif";
        } else if (lower.endsWith(".amr")) {
            return "audio/amr";
        } else if (lower.endsWith(".mp4")) {
            return "video/mp4";
        } else if (lower.endsWith(".txt")) {
            return "text/plain";
        }
        return "application/octet-stream";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) {
            return m;
        }
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                // the app appends its marker to some addresses; it is no part of the value
                String v = ReplacementServer.decode(part.substring(eq + 1));
                m.put(part.substring(0, eq), v.replace("B0q9Mon934TYmffcw9b1FFEJv3E7D3JS", ""));
            }
        }
        return m;
    }
}
