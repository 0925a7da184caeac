package com.ralreno.oncon.api;

import java.util.ArrayList;

/** A conversation (thread) row: peer or group id, name, type and counters. */
public class SIXmppThreadInfo {

    /** Thread types; ChatKind.ChatType follows the same order (P2P, GROUP, BATCH). */
    public enum Type {
        P2P, GROUP, BATCH, ALL
    }

    public String username;
    public String nickname;
    public Type type = Type.P2P;
    public int newmsgcount;
    /** 1 while the thread holds an unread @-mention. */
    public int atStatus;
    public int intercomCount;
    public ArrayList<String> intercomMembers = new ArrayList<String>();

    public SIXmppThreadInfo() {
    }

    public SIXmppThreadInfo(String username, String nickname, Type type) {
        this.username = username;
        this.nickname = nickname;
        this.type = type;
    }
}
