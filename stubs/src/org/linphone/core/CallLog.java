// Stand-in for the Linphone SDK (org.linphone.core.CallLog): direction and the two addresses of a call.
package org.linphone.core;

public class CallLog {
    private final Call.Dir dir;
    private final Address from;
    private final Address to;

    public CallLog(Call.Dir dir, Address from, Address to) {
        this.dir = dir;
        this.from = from;
        this.to = to;
    }

    public Call.Dir getDir() {
        return dir;
    }

    public Address getFromAddress() {
        return from;
    }

    public Address getToAddress() {
        return to;
    }
}
