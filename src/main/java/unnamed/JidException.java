package unnamed;

/** An address that is not a valid XMPP JID. */
public class JidException extends Exception {
    public JidException(String message, Throwable cause) {
        super(message, cause);
    }
}
