/*
 * Replacement for the app's IM server, which can't be had here: part of the stand-in XMPP server
 * that the app's Smack client and its tests talk to on 127.0.0.1.
 */
package stubs.server.im;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A group room (room@conference-domain): its members (user ids, kept across logins, so messages
 * reach members who are offline or have not joined yet) and its present occupants by nick.
 * Guarded by the server's lock.
 */
final class MucRoom {

    final String name;
    final Set<String> members = new LinkedHashSet<String>();
    final Map<String, ImSession> occupants = new LinkedHashMap<String, ImSession>();
    String subject;

    MucRoom(String name) {
        this.name = name;
    }

    String nickOf(ImSession s) {
        for (Map.Entry<String, ImSession> e : occupants.entrySet()) {
            if (e.getValue() == s) {
                return e.getKey();
            }
        }
        return null;
    }
}
