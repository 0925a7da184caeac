package com.ralreno.oncon.api;

import java.util.List;

public interface SIXmppSendMessageListener {
    /** One message changed status; code/info describe an error, "0" when none. */
    void statusChanged(SIXmppMessage message, String code, String info);

    void statusChanged(List<SIXmppMessage> messages);
}
