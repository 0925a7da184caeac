/*
 * Callbacks for thread intercom sessions: member changes, a new session with its message, the
 * initial session list, and a session's end.
 */
package com.ralreno.oncon.api;

import java.util.List;

/** Intercom (对讲) sessions of threads. */
public interface SIXmppIntercomManageListener {
    void updIntercomMems(SIXmppThreadInfo threadInfo);

    void newIntercom(SIXmppThreadInfo threadInfo, SIXmppMessage message);

    void initIntercom(List<SIXmppThreadInfo> threadInfos);

    void destoryIntercom(SIXmppThreadInfo threadInfo);
}
