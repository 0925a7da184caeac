package unnamed;

import org.jxmpp.jid.EntityBareJid;

/** JidHelper for callers that report XmppException. */
public class JidUtil {

    public static EntityBareJid toJid(String address) throws XmppException {
        try {
            return JidHelper.toJid(address);
        } catch (JidException e) {
            throw new XmppException(address, e);
        }
    }
}
