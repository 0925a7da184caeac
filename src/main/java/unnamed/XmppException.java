package unnamed;

/** An XMPP-side failure (e.g. an invalid JID while building a filter). */
public class XmppException extends Exception {
    public XmppException(String message, Throwable cause) {
        super(message, cause);
    }
}
