package com.ralreno.oncon.api;

/**
 * A no-disturb setting. dst empty with type ALL is the global quiet-hours setting; otherwise it
 * mutes one thread.
 */
public class ChatNodisturb {

    public String dst = "";
    public SIXmppThreadInfo.Type dstType = SIXmppThreadInfo.Type.ALL;
    /** "1" on, "0" off. */
    public String nodisturb = "1";
    public String startTime;
    public String endTime;

    public ChatNodisturb() {
    }

    public ChatNodisturb(String dst, SIXmppThreadInfo.Type dstType, String startTime, String endTime) {
        this.dst = dst == null ? "" : dst;
        this.dstType = dstType;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public static String genKey4Map(String dst, SIXmppThreadInfo.Type dstType) {
        return (dst == null ? "" : dst) + "_" + (dstType == null ? SIXmppThreadInfo.Type.ALL : dstType).name();
    }

    public String getKey4Map() {
        return genKey4Map(dst, dstType);
    }

    public boolean isNodisturb() {
        return "1".equals(nodisturb);
    }
}
