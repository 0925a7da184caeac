// Stand-in for the Linphone SDK (org.linphone.core.Core), which no Maven registry here serves.
// There is no native SIP stack: the core holds no calls (so the app sees itself as not in a call),
// parses SIP URLs and keeps its listeners.
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;

public class Core {
    private final List<Call> calls = new ArrayList<>();
    private final List<CoreListenerStub> listeners = new ArrayList<>();

    public synchronized int getCallsNb() {
        return calls.size();
    }

    public synchronized Call[] getCalls() {
        return calls.toArray(new Call[0]);
    }

    public synchronized Call getCurrentCall() {
        return calls.isEmpty() ? null : calls.get(0);
    }

    public synchronized void addListener(CoreListenerStub listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(CoreListenerStub listener) {
        listeners.remove(listener);
    }

    /** "3*conf*caller", "sip:user@domain" or "user@domain" to an Address. */
    public Address interpretUrl(String url) {
        if (url == null) {
            return null;
        }
        String s = url.startsWith("sip:") ? url.substring(4) : url;
        int at = s.indexOf('@');
        return at < 0 ? new Address(s, "") : new Address(s.substring(0, at), s.substring(at + 1));
    }
}
