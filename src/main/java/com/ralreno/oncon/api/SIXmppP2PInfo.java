package com.ralreno.oncon.api;

/** Per-peer chat attributes (pinned thread). */
public class SIXmppP2PInfo {
    public String onconid;
    /** "1" when the thread is pinned. */
    public String top = "0";
}
