/*
 * Replacement for the app's IM server, which can't be had here: the stand-in XMPP server that the
 * app's Smack 4.3 client (OnconIMCore / ConnectionManager) and its tests talk to on 127.0.0.1.
 * The product's own protocol on top of XMPP (receipt bodies, offline markers, 900/901 system
 * messages) is rebuilt from what the app's code sends and expects.
 */
package stubs.server.im;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * A small XMPP server (c2s only, JDK only): stream without TLS, SASL PLAIN against the users added
 * here, resource bind, session, empty roster, presence, ping, disco; one-to-one routing that keeps
 * stanza ids, with the server receipt the app waits for; MUC rooms whose groupchat reaches every
 * member including the sender's own echo; an offline queue delivered at the next login with the
 * app's offline markers; and system messages from 900/901 sent by the HTTP side.
 *
 * <pre>
 * ImServer im = ImServer.start(0);          // free port, domain "oncon.local", rooms "conference.oncon.local"
 * im.addUser("13800000001", "token-1");     // password = the token the HTTP login issued (ImManager.prepareLogin)
 * SIXmppAccout.port = im.port();            // server config: IM_DOMAIN=im.domain(), IM_HOST=127.0.0.1,
 *                                           // CONFERENCE_DOMAIN=im.conferenceDomain()
 * im.sendSystemMessage("900", "13800000001", "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=9|||subtype=1");
 * im.stop();
 * </pre>
 */
public final class ImServer {

    /** Server receipt: same stanza id as the client's message (P2PChatMsgDealer.SERVER_FEEDBACK). */
    public static final String SERVER_FEEDBACK = "server_feedback_msg@@@ralreno-oncon@@@v1.0";
    /** Client receipt for a received message (MsgSender.sendAck); ends at the server. */
    public static final String CLIENT_FEEDBACK = "server_feedback_client_msg@@@ralreno-oncon@@@v1.0";
    /** Extension record prefix (OnconIMMessage.EXT_PREFIX). */
    public static final String EXT_PREFIX = "m1_extend_msg@@@ralreno-oncon@@@v1.0";
    /** System senders: 900 (management channel, From900PacketFilter) and 901 (From901PacketFilter). */
    public static final String SYSTEM_900 = "900";
    public static final String SYSTEM_901 = "901";

    static final String NS_OFFLINE = "jabber:x:offline";
    static final String NS_LASTOFFLINE = "jabber:x:lastoffline";
    static final String NS_DELAY = "urn:xmpp:delay";
    static final String NS_MUC = "http://jabber.org/protocol/muc";
    static final String NS_MUC_USER = "http://jabber.org/protocol/muc#user";
    static final String NS_DISCO_INFO = "http://jabber.org/protocol/disco#info";
    static final String NS_DISCO_ITEMS = "http://jabber.org/protocol/disco#items";
    static final String NS_STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";

    /** Told of each message a client sends to a system account (900/901), e.g. read receipts, or to a user. */
    public interface SystemMessageListener {
        void onSystemMessage(String fromUser, String toSystem, String stanzaId, String body);
    }

    private final String domain;
    private final String conferenceDomain;
    private ServerSocket serverSocket;
    private volatile boolean debug = Boolean.getBoolean("stubs.im.debug");
    private volatile SystemMessageListener systemListener;

    // all below guarded by this
    private final Map<String, Set<String>> users = new HashMap<String, Set<String>>();
    private final Map<String, Map<String, ImSession>> sessions = new HashMap<String, Map<String, ImSession>>();
    private final Set<ImSession> connections = new LinkedHashSet<ImSession>();
    private final Map<String, List<XmlElement>> offline = new HashMap<String, List<XmlElement>>();
    private final Map<String, MucRoom> rooms = new HashMap<String, MucRoom>();
    private long idCounter;

    /** Rooms live on "conference." + domain. */
    public ImServer(String domain) {
        this(domain, "conference." + domain);
    }

    /** The two domains must differ: room and user ids are both numbers. */
    public ImServer(String domain, String conferenceDomain) {
        this.domain = domain.toLowerCase();
        this.conferenceDomain = conferenceDomain.toLowerCase();
        if (this.domain.equals(this.conferenceDomain)) {
            throw new IllegalArgumentException("the conference domain must differ from the IM domain");
        }
    }

    /** Starts a server for domain "oncon.local" on 127.0.0.1:port (0 = a free port). */
    public static ImServer start(int port) throws IOException {
        return start(port, "oncon.local");
    }

    public static ImServer start(int port, String domain) throws IOException {
        return start(port, domain, "conference." + domain);
    }

    public static ImServer start(int port, String domain, String conferenceDomain) throws IOException {
        ImServer s = new ImServer(domain, conferenceDomain);
        s.listen(port);
        return s;
    }

    private void listen(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "im-server-accept");
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                ImSession s = new ImSession(this, socket);
                synchronized (this) {
                    connections.add(s);
                }
                Thread t = new Thread(s, "im-server-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    log("accept: " + e.getMessage());
                }
            }
        }
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public String domain() {
        return domain;
    }

    public String conferenceDomain() {
        return conferenceDomain;
    }

    /** Closes the listening socket and every connection. Stored users, rooms and queues stay. */
    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
        List<ImSession> open;
        synchronized (this) {
            open = new ArrayList<ImSession>(connections);
        }
        for (ImSession s : open) {
            s.close();
        }
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setSystemMessageListener(SystemMessageListener l) {
        this.systemListener = l;
    }

    // ------------------------------------------------------------------ users, rooms, state

    /** Adds a user, or one more password: each HTTP session's token logs in (one a device). */
    public synchronized void addUser(String username, String password) {
        Set<String> p = users.get(username);
        if (p == null) {
            p = new LinkedHashSet<String>();
            users.put(username, p);
        }
        p.add(password);
    }

    /** The session of that token ended: it logs in no more. */
    public synchronized void removePassword(String username, String password) {
        Set<String> p = users.get(username);
        if (p != null) {
            p.remove(password);
        }
    }

    public synchronized boolean hasUser(String username) {
        return users.containsKey(username);
    }

    synchronized boolean checkPassword(String username, String password) {
        Set<String> p = users.get(username);
        return p != null && p.contains(password);
    }

    /** True while the user has a bound connection that sent its initial presence. */
    public synchronized boolean isOnline(String username) {
        return !availableSessions(username).isEmpty();
    }

    /** Messages waiting for the user's next login. */
    public synchronized int offlineCount(String username) {
        List<XmlElement> q = offline.get(username);
        return q == null ? 0 : q.size();
    }

    /** Makes user a member of the room (group created or joined on the HTTP side). */
    public synchronized void addRoomMember(String room, String username) {
        room(room).members.add(username);
    }

    /** The user left the room or was removed: no more group messages reach them. */
    public synchronized void removeRoomMember(String room, String username) {
        MucRoom r = rooms.get(room);
        if (r != null) {
            r.members.remove(username);
        }
    }

    public synchronized Set<String> roomMembers(String room) {
        MucRoom r = rooms.get(room);
        return r == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(r.members);
    }

    /** Nicks of the room's present occupants (the app joins with its user id as nick). */
    public synchronized Set<String> roomOccupants(String room) {
        MucRoom r = rooms.get(room);
        return r == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(r.occupants.keySet());
    }

    /** Sets the room subject (the app takes it as the group name) and tells the occupants. */
    public synchronized void setRoomSubject(String room, String subject) {
        MucRoom r = room(room);
        r.subject = subject;
        for (ImSession s : new ArrayList<ImSession>(r.occupants.values())) {
            s.send(subjectMessage(r, s));
        }
    }

    private MucRoom room(String name) {
        MucRoom r = rooms.get(name);
        if (r == null) {
            r = new MucRoom(name);
            rooms.put(name, r);
        }
        return r;
    }

    synchronized void bound(ImSession s) {
        Map<String, ImSession> byRes = sessions.get(s.user);
        if (byRes == null) {
            byRes = new LinkedHashMap<String, ImSession>();
            sessions.put(s.user, byRes);
        }
        ImSession old = byRes.put(s.resource, s);
        if (old != null && old != s) {
            // the same resource logs in again (reconnect): the old connection gives way
            leaveAllRooms(old);
            old.resource = null;
            old.streamError("conflict");
        }
    }

    synchronized void ended(ImSession s) {
        if (!connections.remove(s)) {
            return;
        }
        if (s.user != null && s.resource != null) {
            Map<String, ImSession> byRes = sessions.get(s.user);
            if (byRes != null && byRes.get(s.resource) == s) {
                byRes.remove(s.resource);
                if (byRes.isEmpty()) {
                    sessions.remove(s.user);
                }
            }
            leaveAllRooms(s);
        }
        s.available = false;
    }

    private List<ImSession> availableSessions(String username) {
        List<ImSession> list = new ArrayList<ImSession>();
        Map<String, ImSession> byRes = sessions.get(username);
        if (byRes != null) {
            for (ImSession s : byRes.values()) {
                if (s.available && s.isBound()) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    private ImSession session(String username, String resource) {
        Map<String, ImSession> byRes = sessions.get(username);
        ImSession s = byRes == null ? null : byRes.get(resource);
        return s != null && s.isBound() ? s : null;
    }

    private synchronized String nextId() {
        return "im" + (++idCounter) + "-" + UUID.randomUUID().toString().substring(0, 8);
    }

    // ------------------------------------------------------------------ system messages

    /**
     * Sends a chat message from a system sender ("900" or "901", or a full address) to a user
     * (id or JID): to the user's connections, or into the offline queue. Returns the stanza id.
     */
    public String sendSystemMessage(String from, String to, String body) {
        return sendSystemMessage(from, to, body, null);
    }

    /** As above, with extension elements (XML, jabber:client default namespace) after the body. */
    public synchronized String sendSystemMessage(String from, String to, String body, String extensionXml) {
        String id = nextId();
        XmlElement m = systemMessage(from, to, id, body);
        if (extensionXml != null && !extensionXml.trim().isEmpty()) {
            for (Object c : parseFragment(extensionXml).children) {
                if (c instanceof XmlElement) {
                    m.add((XmlElement) c);
                }
            }
        }
        deliver(localOf(to), null, m);
        return id;
    }

    /** A system message to the user's online sessions but the one logged in with the token skipToken. */
    public synchronized void sendSystemMessageExcept(String from, String to, String body, String skipToken) {
        XmlElement m = systemMessage(from, to, nextId(), body);
        for (ImSession s : availableSessions(localOf(to))) {
            if (!skipToken.equals(s.password)) {
                s.send(m);
            }
        }
    }

    /**
     * A system message (e.g. an "m1_chatroom_msg" group notice or a type 15 record) to every member
     * of the room, each copy with the same id. Returns the id.
     */
    public synchronized String sendSystemMessageToMembers(String from, String room, String body) {
        String id = nextId();
        MucRoom r = rooms.get(room);
        if (r != null) {
            for (String member : new ArrayList<String>(r.members)) {
                deliver(member, null, systemMessage(from, member, id, body));
            }
        }
        return id;
    }

    private XmlElement systemMessage(String from, String to, String id, String body) {
        String fromJid = from.contains("@") ? from : from + "@" + domain;
        String user = localOf(to);
        XmlElement m = new XmlElement("message", "jabber:client")
                .attr("from", fromJid).attr("to", user + "@" + domain).attr("type", "chat").attr("id", id);
        if (body != null) {
            m.add(new XmlElement("body", "jabber:client").text(body));
        }
        addDelay(m);
        return m;
    }

    private static XmlElement parseFragment(String xml) {
        try {
            XMLStreamReader r = XMLInputFactory.newInstance().createXMLStreamReader(
                    new StringReader("<x xmlns='jabber:client'>" + xml + "</x>"));
            while (r.next() != XMLStreamConstants.START_ELEMENT) {
                // prolog
            }
            return XmlElement.read(r);
        } catch (XMLStreamException e) {
            throw new IllegalArgumentException("bad extension xml: " + e.getMessage(), e);
        }
    }

    // ------------------------------------------------------------------ routing

    synchronized void handleStanza(ImSession s, XmlElement el) {
        if ("message".equals(el.name)) {
            handleMessage(s, el);
        } else if ("presence".equals(el.name)) {
            handlePresence(s, el);
        } else {
            handleIq(s, el);
        }
    }

    /** Local part of a JID or plain id: "u@d/r" gives "u", "u" gives "u"; a bare domain gives null. */
    String localOf(String jid) {
        if (jid == null) {
            return null;
        }
        String bare = jid;
        int slash = bare.indexOf('/');
        if (slash >= 0) {
            bare = bare.substring(0, slash);
        }
        int at = bare.indexOf('@');
        if (at >= 0) {
            return bare.substring(0, at);
        }
        return bare.equals(domain) || bare.equals(conferenceDomain) ? null : bare;
    }

    /** {local or null, domain, resource or null} */
    private static String[] split(String jid) {
        String local = null;
        String res = null;
        String rest = jid;
        int slash = rest.indexOf('/');
        if (slash >= 0) {
            res = rest.substring(slash + 1);
            rest = rest.substring(0, slash);
        }
        int at = rest.indexOf('@');
        if (at >= 0) {
            local = rest.substring(0, at);
            rest = rest.substring(at + 1);
        }
        return new String[] {local, rest.toLowerCase(), res};
    }

    private static boolean isFeedback(String body) {
        if (body == null) {
            return false;
        }
        String b = body.trim();
        return CLIENT_FEEDBACK.equals(b) || SERVER_FEEDBACK.equals(b);
    }

    private static boolean isSystem(String local) {
        return SYSTEM_900.equals(local) || SYSTEM_901.equals(local);
    }

    private void addDelay(XmlElement m) {
        if (m.child("delay", NS_DELAY) != null) {
            return;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        m.add(new XmlElement("delay", NS_DELAY).attr("from", domain).attr("stamp", f.format(new Date())));
    }

    /**
     * To the session of that resource when given and bound; else to each available session of the
     * user; else into the user's offline queue.
     */
    private void deliver(String user, String resource, XmlElement m) {
        if (user == null) {
            return;
        }
        if (resource != null) {
            ImSession s = session(user, resource);
            if (s != null) {
                s.send(m);
                return;
            }
        }
        List<ImSession> list = availableSessions(user);
        if (list.isEmpty()) {
            if (!"error".equals(m.attr("type"))) {
                List<XmlElement> q = offline.get(user);
                if (q == null) {
                    q = new ArrayList<XmlElement>();
                    offline.put(user, q);
                }
                q.add(m.copy());
            }
            return;
        }
        for (ImSession s : list) {
            s.send(m);
        }
    }

    /**
     * The queue, each message marked {@code <x xmlns="jabber:x:offline" value="1"/>} (OfflinePacket),
     * the last one also {@code <x xmlns="jabber:x:lastoffline" value="1"/>} (LastOfflinePacket),
     * which makes the app sync (ImData.handleLastOffline).
     */
    private void flushOffline(ImSession s) {
        List<XmlElement> q = offline.remove(s.user);
        if (q == null) {
            return;
        }
        for (int i = 0; i < q.size(); i++) {
            XmlElement m = q.get(i).copy();
            if ("groupchat".equals(m.attr("type"))) {
                m.attr("to", s.fullJid());
            }
            m.add(new XmlElement("x", NS_OFFLINE).attr("value", "1"));
            if (i == q.size() - 1) {
                m.add(new XmlElement("x", NS_LASTOFFLINE).attr("value", "1"));
            }
            s.send(m);
        }
    }

    private void handleMessage(ImSession s, XmlElement m) {
        String to = m.attr("to");
        if (to == null || to.isEmpty()) {
            return; // to the server itself: nothing to do
        }
        String[] t = split(to);
        String body = m.childText("body");
        if (t[1].equals(conferenceDomain) && t[0] != null) {
            roomMessage(s, m, t, body);
            return;
        }
        if (!t[1].equals(domain) || t[0] == null) {
            return;
        }
        if (isFeedback(body)) {
            return; // client receipts end here
        }
        if (isSystem(t[0])) {
            toSystem(s, m, t[0], body);
            return;
        }
        String id = m.attr("id");
        if (id == null || id.isEmpty()) {
            id = nextId();
            m.attr("id", id);
        }
        XmlElement out = m.copy();
        out.attr("from", s.fullJid());
        if (!"error".equals(out.attr("type"))) {
            addDelay(out);
        }
        deliver(t[0], t[2], out);
        if ("error".equals(out.attr("type"))) {
            return;
        }
        SystemMessageListener l = systemListener;
        if (l != null) {
            l.onSystemMessage(s.user, t[0], id, body);
        }
        // my other devices get their own copy (P2PChatMsgDealer: from == me)
        for (ImSession other : availableSessions(s.user)) {
            if (other != s && !(t[0].equals(s.user) && other.resource.equals(t[2]))) {
                other.send(out);
            }
        }
        // the server receipt: from the peer, with the message's id (P2PChatMsgDealer.handleP2PMessage)
        s.send(new XmlElement("message", "jabber:client").attr("from", t[0] + "@" + domain)
                .attr("to", s.fullJid()).attr("type", "chat").attr("id", id)
                .add(new XmlElement("body", "jabber:client").text(SERVER_FEEDBACK)));
    }

    /**
     * Records the app sends to 900 (BaseMsgDealer.sendReadMessage, type 25): a one-to-one read
     * goes on to the peer as type 25 from 900, and to the reader's other devices as type 23
     * (viewed elsewhere). Every record is also told to the SystemMessageListener.
     */
    private void toSystem(ImSession s, XmlElement m, String system, String body) {
        if (body != null && body.trim().startsWith(EXT_PREFIX)) {
            Map<String, String> map = parseExt(body.trim());
            if ("25".equals(map.get("type"))) {
                String target = map.get("target");
                String chattype = map.get("chattype") == null ? "0" : map.get("chattype");
                String optime = map.get("optime") == null ? String.valueOf(System.currentTimeMillis()) : map.get("optime");
                if ("0".equals(chattype) && target != null && !target.isEmpty() && !isSystem(target)) {
                    deliver(target, null, systemMessage(SYSTEM_900, target, nextId(),
                            EXT_PREFIX + "|||type=25|||operator=" + s.user + "|||target=" + target
                                    + "|||msgid=" + nz(map.get("msgid")) + "|||chattype=0|||optime=" + optime));
                }
                for (ImSession other : availableSessions(s.user)) {
                    if (other != s) {
                        XmlElement v = systemMessage(SYSTEM_900, s.user, nextId(), EXT_PREFIX + "|||type=23|||relation_id="
                                + s.user + "#" + nz(target) + "#" + chattype + "|||optime=" + optime);
                        other.send(v);
                    }
                }
            }
        }
        SystemMessageListener l = systemListener;
        if (l != null) {
            try {
                l.onSystemMessage(s.user, system, m.attr("id"), body);
            } catch (RuntimeException e) {
                log("system listener: " + e);
            }
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    public static Map<String, String> parseExt(String body) {
        Map<String, String> map = new HashMap<String, String>();
        String[] parts = body.split("\\|\\|\\|");
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq > 0) {
                map.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1));
            }
        }
        return map;
    }

    /**
     * Group chat: sent as room@conference from room@conference/nick to every member, the sender's
     * own connections included (the echo with the same id marks it arrived in GroupChatMsgDealer);
     * members without a connection get it in their offline queue.
     */
    private void roomMessage(ImSession s, XmlElement m, String[] t, String body) {
        if (isFeedback(body)) {
            return; // MsgSender.sendAck answers group messages to the room's bare address
        }
        MucRoom r = rooms.get(t[0]);
        String id = m.attr("id");
        if (id == null || id.isEmpty()) {
            id = nextId();
            m.attr("id", id);
        }
        String roomJid = t[0] + "@" + conferenceDomain;
        if (r == null || (r.nickOf(s) == null && !r.members.contains(s.user))) {
            s.send(errorReply(m, roomJid, "not-acceptable", "modify"));
            return;
        }
        String nick = r.nickOf(s) == null ? s.user : r.nickOf(s);
        if (t[2] != null) {
            // private message to one occupant
            ImSession target = r.occupants.get(t[2]);
            if (target == null) {
                s.send(errorReply(m, m.attr("to"), "item-not-found", "cancel"));
                return;
            }
            XmlElement out = m.copy().attr("from", roomJid + "/" + nick).attr("to", target.fullJid());
            target.send(out);
            return;
        }
        if (!"groupchat".equals(m.attr("type"))) {
            s.send(errorReply(m, roomJid, "bad-request", "modify"));
            return;
        }
        XmlElement out = m.copy();
        out.attr("from", roomJid + "/" + nick);
        addDelay(out);
        Set<String> users = new LinkedHashSet<String>(r.members);
        for (ImSession o : r.occupants.values()) {
            users.add(o.user);
        }
        for (String u : users) {
            Set<ImSession> targets = new LinkedHashSet<ImSession>(availableSessions(u));
            for (ImSession o : r.occupants.values()) {
                if (o.user.equals(u)) {
                    targets.add(o);
                }
            }
            if (targets.isEmpty()) {
                deliver(u, null, out.copy().attr("to", u + "@" + domain));
            }
            for (ImSession target : targets) {
                target.send(out.copy().attr("to", target.fullJid()));
            }
        }
    }

    private XmlElement errorReply(XmlElement request, String from, String condition, String type) {
        XmlElement e = request.copy();
        e.attr("type", "error").attr("from", from).attr("to", null);
        e.add(new XmlElement("error", "jabber:client").attr("type", type).add(new XmlElement(condition, NS_STANZAS)));
        return e;
    }

    // ------------------------------------------------------------------ presence and rooms

    private void handlePresence(ImSession s, XmlElement p) {
        String type = p.attr("type");
        String to = p.attr("to");
        if (to == null || to.isEmpty()) {
            if (type == null || "available".equals(type)) {
                boolean first = !s.available;
                s.available = true;
                if (first) {
                    flushOffline(s);
                }
            } else if ("unavailable".equals(type)) {
                s.available = false;
                leaveAllRooms(s);
            }
            return; // the roster is empty: no one to tell
        }
        String[] t = split(to);
        if (t[1].equals(conferenceDomain) && t[0] != null) {
            roomPresence(s, p, t);
            return;
        }
        if (t[1].equals(domain) && t[0] != null && !"error".equals(type)) {
            XmlElement out = p.copy().attr("from", type != null && type.startsWith("subscri") ? s.bareJid() : s.fullJid());
            for (ImSession target : availableSessions(t[0])) {
                target.send(out);
            }
        }
    }

    private void roomPresence(ImSession s, XmlElement p, String[] t) {
        String type = p.attr("type");
        MucRoom r = rooms.get(t[0]);
        String roomJid = t[0] + "@" + conferenceDomain;
        if ("unavailable".equals(type)) {
            if (r != null && r.nickOf(s) != null) {
                leave(r, s, p.attr("id"));
                r.members.remove(s.user); // an explicit leave ends the membership
            }
            return;
        }
        if (type != null) {
            return; // probes, errors, subscriptions to rooms: nothing to do
        }
        if (t[2] == null || t[2].isEmpty()) {
            s.send(errorReply(p, roomJid, "jid-malformed", "modify"));
            return;
        }
        String nick = t[2];
        r = room(t[0]);
        ImSession holder = r.occupants.get(nick);
        if (holder != null && !holder.user.equals(s.user)) {
            XmlElement e = errorReply(p, roomJid + "/" + nick, "conflict", "cancel");
            e.attr("to", s.fullJid());
            s.send(e);
            return;
        }
        String oldNick = r.nickOf(s);
        if (oldNick != null && !oldNick.equals(nick)) {
            leave(r, s, null);
        }
        if (holder != null && holder != s) {
            r.occupants.remove(nick); // the same user from another connection takes the nick over
        }
        boolean already = r.occupants.get(nick) == s;
        if (!already) {
            for (Map.Entry<String, ImSession> o : r.occupants.entrySet()) {
                s.send(occupantPresence(roomJid, o.getKey(), o.getValue(), s, null, null, false));
            }
            r.occupants.put(nick, s);
            r.members.add(s.user);
            for (ImSession o : r.occupants.values()) {
                if (o != s) {
                    o.send(occupantPresence(roomJid, nick, s, o, null, null, false));
                }
            }
        }
        s.send(occupantPresence(roomJid, nick, s, s, null, p.attr("id"), true));
        if (!already && r.subject != null) {
            s.send(subjectMessage(r, s));
        }
    }

    private void leave(MucRoom r, ImSession s, String presenceId) {
        String nick = r.nickOf(s);
        if (nick == null) {
            return;
        }
        String roomJid = r.name + "@" + conferenceDomain;
        r.occupants.remove(nick);
        s.send(occupantPresence(roomJid, nick, s, s, "unavailable", presenceId, true));
        for (ImSession o : r.occupants.values()) {
            o.send(occupantPresence(roomJid, nick, s, o, "unavailable", null, false));
        }
    }

    private void leaveAllRooms(ImSession s) {
        for (MucRoom r : rooms.values()) {
            if (r.nickOf(s) != null) {
                leave(r, s, null);
            }
        }
    }

    private XmlElement occupantPresence(String roomJid, String nick, ImSession occupant, ImSession receiver,
                                        String type, String id, boolean self) {
        XmlElement x = new XmlElement("x", NS_MUC_USER).add(new XmlElement("item", NS_MUC_USER)
                .attr("affiliation", "member").attr("role", "unavailable".equals(type) ? "none" : "participant")
                .attr("jid", occupant.fullJid()));
        if (self) {
            x.add(new XmlElement("status", NS_MUC_USER).attr("code", "110"));
        }
        XmlElement p = new XmlElement("presence", "jabber:client").attr("from", roomJid + "/" + nick)
                .attr("to", receiver.fullJid()).attr("type", type).attr("id", id);
        return p.add(x);
    }

    private XmlElement subjectMessage(MucRoom r, ImSession to) {
        return new XmlElement("message", "jabber:client").attr("from", r.name + "@" + conferenceDomain)
                .attr("to", to.fullJid()).attr("type", "groupchat").attr("id", nextId())
                .add(new XmlElement("subject", "jabber:client").text(r.subject));
    }

    // ------------------------------------------------------------------ iq

    private void handleIq(ImSession s, XmlElement iq) {
        String type = iq.attr("type");
        String to = iq.attr("to");
        String[] t = to == null || to.isEmpty() ? null : split(to);
        if ("result".equals(type) || "error".equals(type)) {
            // answers to another client's request go to that client's connection
            if (t != null && t[1].equals(domain) && t[0] != null && t[2] != null) {
                ImSession target = session(t[0], t[2]);
                if (target != null) {
                    target.send(iq.copy().attr("from", s.fullJid()));
                }
            }
            return;
        }
        if (!"get".equals(type) && !"set".equals(type)) {
            return;
        }
        XmlElement q = null;
        for (Object c : iq.children) {
            if (c instanceof XmlElement) {
                q = (XmlElement) c;
                break;
            }
        }
        if (t != null && t[1].equals(domain) && t[0] != null && t[2] != null
                && !(t[0].equals(s.user) && t[2].equals(s.resource))) {
            ImSession target = session(t[0], t[2]);
            if (target != null) {
                target.send(iq.copy().attr("from", s.fullJid()));
            } else {
                s.send(iqError(iq, s, "service-unavailable", "cancel"));
            }
            return;
        }
        if (q == null) {
            s.send(iqError(iq, s, "bad-request", "modify"));
            return;
        }
        boolean conference = t != null && t[1].equals(conferenceDomain);
        XmlElement result = new XmlElement("iq", "jabber:client").attr("type", "result").attr("id", iq.attr("id"))
                .attr("from", to).attr("to", s.fullJid());
        if ("ping".equals(q.name) && "urn:xmpp:ping".equals(q.ns)) {
            s.send(result);
        } else if ("session".equals(q.name) && "urn:ietf:params:xml:ns:xmpp-session".equals(q.ns)) {
            s.send(result);
        } else if ("query".equals(q.name) && "jabber:iq:roster".equals(q.ns) && !conference) {
            if ("get".equals(type)) {
                result.add(new XmlElement("query", "jabber:iq:roster")); // empty roster
            }
            s.send(result);
        } else if ("query".equals(q.name) && NS_DISCO_INFO.equals(q.ns) && "get".equals(type)) {
            XmlElement info = new XmlElement("query", NS_DISCO_INFO);
            if (q.attr("node") != null) {
                info.attr("node", q.attr("node"));
            }
            if (conference && t[0] == null) {
                info.add(identity("conference", "text", "Group rooms"));
                features(info, NS_DISCO_INFO, NS_DISCO_ITEMS, NS_MUC);
            } else if (conference) {
                if (!rooms.containsKey(t[0])) {
                    s.send(iqError(iq, s, "item-not-found", "cancel"));
                    return;
                }
                info.add(identity("conference", "text", t[0]));
                features(info, NS_DISCO_INFO, NS_MUC, "muc_open", "muc_public", "muc_persistent", "muc_nonanonymous",
                        "muc_unmoderated", "muc_unsecured");
            } else if (t == null || t[0] == null) {
                info.add(identity("server", "im", "IM server"));
                features(info, NS_DISCO_INFO, NS_DISCO_ITEMS, "urn:xmpp:ping", "jabber:iq:roster");
            } else {
                info.add(identity("account", "registered", null));
                features(info, NS_DISCO_INFO);
            }
            s.send(result.add(info));
        } else if ("query".equals(q.name) && NS_DISCO_ITEMS.equals(q.ns) && "get".equals(type)) {
            XmlElement items = new XmlElement("query", NS_DISCO_ITEMS);
            if (t == null || (t[0] == null && t[1].equals(domain))) {
                items.add(new XmlElement("item", NS_DISCO_ITEMS).attr("jid", conferenceDomain));
            } else if (conference && t[0] == null) {
                for (String name : rooms.keySet()) {
                    items.add(new XmlElement("item", NS_DISCO_ITEMS).attr("jid", name + "@" + conferenceDomain));
                }
            }
            s.send(result.add(items));
        } else {
            s.send(iqError(iq, s, "service-unavailable", "cancel"));
        }
    }

    private static XmlElement identity(String category, String type, String name) {
        return new XmlElement("identity", NS_DISCO_INFO).attr("category", category).attr("type", type).attr("name", name);
    }

    private static void features(XmlElement info, String... vars) {
        for (String v : vars) {
            info.add(new XmlElement("feature", NS_DISCO_INFO).attr("var", v));
        }
    }

    private static XmlElement iqError(XmlElement iq, ImSession s, String condition, String type) {
        XmlElement e = iq.copy();
        e.attr("type", "error").attr("from", iq.attr("to")).attr("to", s.fullJid());
        e.add(new XmlElement("error", "jabber:client").attr("type", type).add(new XmlElement(condition, NS_STANZAS)));
        return e;
    }

    void log(String line) {
        if (debug) {
            System.err.println("[im] " + line);
        }
    }

    /** Runs on its own: ImServer [port] [domain] [user:password ...] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5222;
        ImServer s = start(port, args.length > 1 ? args[1] : "oncon.local");
        for (int i = 2; i < args.length; i++) {
            int c = args[i].indexOf(':');
            if (c > 0) {
                s.addUser(args[i].substring(0, c), args[i].substring(c + 1));
            }
        }
        System.out.println("IM server for " + s.domain() + " (rooms " + s.conferenceDomain() + ") on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }
}
