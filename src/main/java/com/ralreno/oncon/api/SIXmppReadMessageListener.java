package com.ralreno.oncon.api;

/** Result of a group message read-list query (MsgManager.getMessageReadids). */
public interface SIXmppReadMessageListener {
    void readMessage(String roomJID, SIXmppMessage message);
}
