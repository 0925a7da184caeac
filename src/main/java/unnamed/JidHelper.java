package unnamed;

import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

/** Builds bare JIDs ("user@domain") from strings. */
public class JidHelper {

    public static EntityBareJid toJid(String address) throws JidException {
        try {
            return JidCreate.entityBareFrom(address);
        } catch (XmppStringprepException e) {
            throw new JidException(address, e);
        }
    }
}
