package com.ralreno.oncon.api;

/** Friend requests (195) and accepted friends (196). */
public interface SIXmppUserFriendListener {
    void userFriendAuth(SIXmppMessage message);

    void userFriendJoin(SIXmppMessage message);
}
