/*
 * Replacement for the app's IM server, which can't be had here: part of the stand-in XMPP server
 * that the app's Smack client and its tests talk to on 127.0.0.1.
 */
package stubs.server.im;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * One client connection: the XML stream (no TLS offered), SASL PLAIN, resource binding, then every
 * stanza handed to the server for routing. Writes are serialised per connection.
 */
final class ImSession implements Runnable {

    static final String NS_STREAM = "http://etherx.jabber.org/streams";
    static final String NS_SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    static final String NS_BIND = "urn:ietf:params:xml:ns:xmpp-bind";
    static final String NS_STREAMS_ERR = "urn:ietf:params:xml:ns:xmpp-streams";

    private static final XMLInputFactory FACTORY = XMLInputFactory.newInstance();

    static {
        FACTORY.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.TRUE);
        FACTORY.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        FACTORY.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    }

    private final ImServer server;
    private final Socket socket;
    private Writer out;
    private volatile boolean closed;

    /** Local part of the authenticated user, null before SASL success. */
    volatile String user;
    /** Bound resource, null before bind. */
    volatile String resource;
    /** The password (HTTP login token) the session logged in with. */
    volatile String password;
    /** Set by the initial presence; offline messages are delivered then. */
    volatile boolean available;

    ImSession(ImServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    String fullJid() {
        return user + "@" + server.domain() + "/" + resource;
    }

    String bareJid() {
        return user + "@" + server.domain();
    }

    boolean isBound() {
        return resource != null && !closed;
    }

    @Override
    public void run() {
        try {
            socket.setTcpNoDelay(true);
            Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
            out = new OutputStreamWriter(new BufferedOutputStream(socket.getOutputStream()), StandardCharsets.UTF_8);
            boolean restart = true;
            while (restart && !closed) {
                restart = false;
                // A new parser for each stream (start, and again after SASL success): the client
                // sends the new header only after our answer, so the old parser has read no further.
                XMLStreamReader r = FACTORY.createXMLStreamReader(in);
                if (!openStream(r)) {
                    return;
                }
                while (!closed) {
                    int ev = r.next();
                    if (ev == XMLStreamConstants.START_ELEMENT) {
                        XmlElement el = XmlElement.read(r);
                        server.log("IN  " + (user == null ? "?" : user) + ": " + el.toXml());
                        if (handleTop(el)) {
                            restart = true;
                            break;
                        }
                    } else if (ev == XMLStreamConstants.END_ELEMENT || ev == XMLStreamConstants.END_DOCUMENT) {
                        // </stream:stream> from the client
                        return;
                    }
                }
            }
        } catch (XMLStreamException e) {
            if (!closed) {
                server.log("stream of " + user + " ended: " + e.getMessage());
            }
        } catch (IOException e) {
            server.log("connection of " + user + " ended: " + e.getMessage());
        } catch (RuntimeException e) {
            server.log("session of " + user + " failed: " + e);
        } finally {
            close();
        }
    }

    /** Reads the client's stream header and answers with ours and the features of this stage. */
    private boolean openStream(XMLStreamReader r) throws XMLStreamException {
        while (r.next() != XMLStreamConstants.START_ELEMENT) {
            // prolog
        }
        String to = r.getAttributeValue(null, "to");
        send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client'"
                + " xmlns:stream='" + NS_STREAM + "' id='" + UUID.randomUUID() + "' from='"
                + XmlElement.escape(server.domain()) + "' version='1.0' xml:lang='en'>");
        if (!"stream".equals(r.getLocalName()) || !NS_STREAM.equals(r.getNamespaceURI())) {
            streamError("invalid-namespace");
            return false;
        }
        if (to != null && !to.equalsIgnoreCase(server.domain())) {
            streamError("host-unknown");
            return false;
        }
        if (user == null) {
            send("<stream:features><mechanisms xmlns='" + NS_SASL + "'><mechanism>PLAIN</mechanism></mechanisms>"
                    + "</stream:features>");
        } else {
            send("<stream:features><bind xmlns='" + NS_BIND + "'/>"
                    + "<session xmlns='urn:ietf:params:xml:ns:xmpp-session'/></stream:features>");
        }
        return true;
    }

    /** Handles one top-level element; true when the stream restarts (after SASL success). */
    private boolean handleTop(XmlElement el) {
        if (user == null) {
            if ("auth".equals(el.name) && NS_SASL.equals(el.ns)) {
                return auth(el);
            }
            if ("starttls".equals(el.name)) {
                send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-tls'/>");
                close();
                return false;
            }
            streamError("not-authorized");
            return false;
        }
        if (resource == null) {
            if ("iq".equals(el.name) && "set".equals(el.attr("type")) && el.child("bind", NS_BIND) != null) {
                bind(el);
            } else {
                streamError("not-authorized");
            }
            return false;
        }
        if ("message".equals(el.name) || "presence".equals(el.name) || "iq".equals(el.name)) {
            server.handleStanza(this, el);
        }
        // other top-level elements (e.g. a stream-management request) are not offered and ignored
        return false;
    }

    /** SASL PLAIN: authzid NUL authcid NUL password, checked against the server's users. */
    private boolean auth(XmlElement el) {
        if (!"PLAIN".equals(el.attr("mechanism"))) {
            send("<failure xmlns='" + NS_SASL + "'><invalid-mechanism/></failure>");
            return false;
        }
        String[] parts;
        try {
            String text = el.text().trim();
            byte[] raw = "=".equals(text) ? new byte[0] : Base64.getDecoder().decode(text);
            parts = new String(raw, StandardCharsets.UTF_8).split("\u0000", -1);
        } catch (IllegalArgumentException e) {
            send("<failure xmlns='" + NS_SASL + "'><incorrect-encoding/></failure>");
            return false;
        }
        if (parts.length != 3) {
            send("<failure xmlns='" + NS_SASL + "'><malformed-request/></failure>");
            return false;
        }
        String name = server.localOf(parts[1]);
        String authz = parts[0].isEmpty() ? name : server.localOf(parts[0]);
        if (name == null || !name.equals(authz)) {
            send("<failure xmlns='" + NS_SASL + "'><invalid-authzid/></failure>");
            return false;
        }
        if (!server.checkPassword(name, parts[2])) {
            send("<failure xmlns='" + NS_SASL + "'><not-authorized/></failure>");
            return false;
        }
        user = name;
        password = parts[2];
        send("<success xmlns='" + NS_SASL + "'/>");
        return true;
    }

    private void bind(XmlElement iq) {
        String wanted = iq.child("bind", NS_BIND).childText("resource");
        resource = wanted == null || wanted.trim().isEmpty() ? "r" + UUID.randomUUID().toString().substring(0, 8)
                : wanted.trim();
        server.bound(this);
        send("<iq type='result' id='" + XmlElement.escape(iq.attr("id")) + "'><bind xmlns='" + NS_BIND
                + "'><jid>" + XmlElement.escape(fullJid()) + "</jid></bind></iq>");
    }

    /** Writes raw XML to the client; a failed write ends the session. */
    void send(String xml) {
        synchronized (this) {
            if (closed || out == null) {
                return;
            }
            try {
                out.write(xml);
                out.flush();
            } catch (IOException e) {
                closed = true;
            }
        }
        server.log("OUT " + (user == null ? "?" : user) + ": " + xml);
        if (closed) {
            close();
        }
    }

    void send(XmlElement stanza) {
        send(stanza.toXml());
    }

    /** Sends a stream error, then closes the stream and the connection. */
    void streamError(String condition) {
        send("<stream:error><" + condition + " xmlns='" + NS_STREAMS_ERR + "'/></stream:error>");
        close();
    }

    void close() {
        boolean wasOpen;
        synchronized (this) {
            wasOpen = !closed;
            if (wasOpen && out != null) {
                try {
                    out.write("</stream:stream>");
                    out.flush();
                } catch (IOException e) {
                    // connection already gone
                }
            }
            closed = true;
        }
        try {
            socket.close();
        } catch (IOException e) {
            // nothing left to do
        }
        server.ended(this);
    }
}
