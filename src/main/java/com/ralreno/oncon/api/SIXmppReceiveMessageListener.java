package com.ralreno.oncon.api;

import java.util.ArrayList;

public interface SIXmppReceiveMessageListener {
    void receiveMessage(String threadID, SIXmppMessage message);

    /** Messages of a thread that were read elsewhere. */
    void viewMessage(String threadID, ArrayList<SIXmppMessage> messages);
}
