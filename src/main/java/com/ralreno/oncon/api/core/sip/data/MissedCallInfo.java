package com.ralreno.oncon.api.core.sip.data;

/** A missed call of the offline info: who called and when. */
public class MissedCallInfo {
    public String caller;
    public String calltime;

    public MissedCallInfo(String caller, String calltime) {
        this.caller = caller;
        this.calltime = calltime;
    }

    public String getCaller() {
        return caller;
    }

    public String getCalltime() {
        return calltime;
    }
}
