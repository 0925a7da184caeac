/*
 * Replacement for the app's servers, which can't be had here: starts the HTTP API and file
 * server and the IM server together on 127.0.0.1 and joins them, so that a login on the HTTP
 * side gives the user an IM account (its password is the login token) and group actions change
 * the IM rooms. Runs on its own (main) or in-process (Servers.start).
 */
package stubs.server;

import stubs.server.im.ImServer;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Servers {
    public final ReplacementServer http;
    public final ImServer im;

    private Servers(ReplacementServer http, ImServer im) {
        this.http = http;
        this.im = im;
        http.setImEventListener(this::onEvent);
    }

    /** Ports 0 pick free ones. */
    public static Servers start(int apiPort, int filePort, int imPort) throws IOException {
        return new Servers(ReplacementServer.start(apiPort, filePort), ImServer.start(imPort));
    }

    public void stop() {
        http.stop();
        im.stop();
    }

    /** The server configuration the app applies (AppSessionManager.applyServerConfig). */
    public HashMap<String, String> serverConfig() {
        HashMap<String, String> config = new HashMap<>(http.serverConfig());
        config.put("IM_DOMAIN", im.domain());
        config.put("IM_HOST", "127.0.0.1");
        config.put("CONFERENCE_DOMAIN", im.conferenceDomain());
        return config;
    }

    private void onEvent(Map<String, Object> event) {
        Object name = event.get("event");
        if ("session_started".equals(name)) {
            im.addUser(String.valueOf(event.get("account")), String.valueOf(event.get("token")));
        } else if ("group_created".equals(name) || "group_joined".equals(name)) {
            for (Object member : members(event)) {
                im.addRoomMember(String.valueOf(event.get("groupid")), String.valueOf(member));
            }
        } else if ("group_left".equals(name)) {
            im.removeRoomMember(String.valueOf(event.get("groupid")), String.valueOf(event.get("member")));
        } else if ("group_dissolved".equals(name)) {
            for (Object member : members(event)) {
                im.removeRoomMember(String.valueOf(event.get("groupid")), String.valueOf(member));
            }
        }
    }

    private static Collection<?> members(Map<String, Object> event) {
        Object members = event.get("members");
        return members instanceof Collection ? (Collection<?>) members : java.util.Collections.emptyList();
    }

    public static void main(String[] args) throws IOException {
        int apiPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int filePort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        int imPort = args.length > 2 ? Integer.parseInt(args[2]) : 5222;
        Servers servers = start(apiPort, filePort, imPort);
        System.out.println("api " + servers.http.apiUrlTemplate());
        System.out.println("files " + servers.http.fileBaseUrl());
        System.out.println("im 127.0.0.1:" + servers.im.port() + " domain " + servers.im.domain());
    }
}
