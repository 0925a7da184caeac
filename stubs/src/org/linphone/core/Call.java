// Stand-in for the Linphone SDK (org.linphone.core.Call), which no Maven registry here serves.
// Without the native SIP engine no call is ever placed; a Call only carries its address, direction
// and state so the app's call-state code can run.
package org.linphone.core;

public class Call {

    public enum State {
        Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, Connected, StreamsRunning,
        Paused, Resuming, Error, End, Released
    }

    public enum Dir {
        Outgoing, Incoming
    }

    private final Address remoteAddress;
    private final CallLog callLog;
    private State state = State.Idle;

    public Call(Address remoteAddress, Dir dir, Address localAddress) {
        this.remoteAddress = remoteAddress;
        this.callLog = dir == Dir.Incoming ? new CallLog(dir, remoteAddress, localAddress)
                : new CallLog(dir, localAddress, remoteAddress);
    }

    public Address getRemoteAddress() {
        return remoteAddress;
    }

    public CallLog getCallLog() {
        return callLog;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }
}
