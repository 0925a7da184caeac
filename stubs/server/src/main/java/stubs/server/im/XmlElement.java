/*
 * Replacement for the app's IM server, which can't be had here: part of the stand-in XMPP server
 * that the app's Smack client and its tests talk to on 127.0.0.1.
 */
package stubs.server.im;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * One XML element of the stream (a stanza or a part of it): name, namespace, attributes, and
 * children that are elements or text. Written back with default-namespace declarations only.
 */
final class XmlElement {

    final String name;
    final String ns;
    final Map<String, String> attrs = new LinkedHashMap<String, String>();
    final List<Object> children = new ArrayList<Object>();

    XmlElement(String name, String ns) {
        this.name = name;
        this.ns = ns == null ? "" : ns;
    }

    /** Reads the element the reader stands on (START_ELEMENT) up to its end tag. */
    static XmlElement read(XMLStreamReader r) throws XMLStreamException {
        XmlElement e = new XmlElement(r.getLocalName(), r.getNamespaceURI());
        for (int i = 0; i < r.getAttributeCount(); i++) {
            String prefix = r.getAttributePrefix(i);
            if (prefix != null && !prefix.isEmpty() && !"xml".equals(prefix)) {
                continue; // other prefixed attributes would need their declaration; XMPP clients send none
            }
            String key = prefix == null || prefix.isEmpty() ? r.getAttributeLocalName(i)
                    : prefix + ":" + r.getAttributeLocalName(i);
            e.attrs.put(key, r.getAttributeValue(i));
        }
        while (true) {
            int ev = r.next();
            if (ev == XMLStreamConstants.START_ELEMENT) {
                e.children.add(read(r));
            } else if (ev == XMLStreamConstants.CHARACTERS || ev == XMLStreamConstants.CDATA
                    || ev == XMLStreamConstants.SPACE) {
                e.children.add(r.getText());
            } else if (ev == XMLStreamConstants.END_ELEMENT) {
                return e;
            }
        }
    }

    String attr(String key) {
        return attrs.get(key);
    }

    XmlElement attr(String key, String value) {
        if (value == null) {
            attrs.remove(key);
        } else {
            attrs.put(key, value);
        }
        return this;
    }

    /** First child element with this name (and namespace, when given). */
    XmlElement child(String childName, String childNs) {
        for (Object o : children) {
            if (o instanceof XmlElement) {
                XmlElement c = (XmlElement) o;
                if (c.name.equals(childName) && (childNs == null || c.ns.equals(childNs))) {
                    return c;
                }
            }
        }
        return null;
    }

    XmlElement add(XmlElement c) {
        children.add(c);
        return this;
    }

    XmlElement text(String t) {
        children.add(t);
        return this;
    }

    String text() {
        StringBuilder sb = new StringBuilder();
        for (Object o : children) {
            if (o instanceof String) {
                sb.append((String) o);
            }
        }
        return sb.toString();
    }

    /** Text of the first child element with this name in the parent's namespace, or null. */
    String childText(String childName) {
        XmlElement c = child(childName, ns);
        return c == null ? null : c.text();
    }

    /** A deep copy, so routing can stamp addresses on one copy per receiver. */
    XmlElement copy() {
        XmlElement e = new XmlElement(name, ns);
        e.attrs.putAll(attrs);
        for (Object o : children) {
            e.children.add(o instanceof XmlElement ? ((XmlElement) o).copy() : o);
        }
        return e;
    }

    /** XML of a top-level stanza inside a jabber:client stream. */
    String toXml() {
        StringBuilder sb = new StringBuilder();
        write(sb, "jabber:client");
        return sb.toString();
    }

    private void write(StringBuilder sb, String parentNs) {
        sb.append('<').append(name);
        if (!ns.equals(parentNs)) {
            sb.append(" xmlns=\"").append(escape(ns)).append('"');
        }
        for (Map.Entry<String, String> a : attrs.entrySet()) {
            sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
        }
        if (children.isEmpty()) {
            sb.append("/>");
            return;
        }
        sb.append('>');
        for (Object o : children) {
            if (o instanceof XmlElement) {
                ((XmlElement) o).write(sb, ns);
            } else {
                sb.append(escape((String) o));
            }
        }
        sb.append("</").append(name).append('>');
    }

    static String escape(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
