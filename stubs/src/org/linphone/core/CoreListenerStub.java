// Stand-in for the Linphone SDK (org.linphone.core.CoreListenerStub): listener with no-op callbacks.
package org.linphone.core;

public class CoreListenerStub {
    public void onCallStateChanged(Core lc, Call call, Call.State state, String message) {
    }
}
