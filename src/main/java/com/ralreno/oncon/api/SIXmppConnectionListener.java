package com.ralreno.oncon.api;

/** Told when the IM connection state changes (status values: ConnectionManager.STATUS_*). */
public interface SIXmppConnectionListener {
    void loginStatusChanged(int status, String info);
}
