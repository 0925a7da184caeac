package com.ralreno.oncon.api;

/** Avatar changes of contacts (ext type 0). */
public interface SIXmppRosterHeadUpdateListener {
    void rosterHeadUpdate(String onconId, String head);
}
