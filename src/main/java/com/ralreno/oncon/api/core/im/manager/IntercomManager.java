/*
 * Tracks running intercom sessions in memory, one SIXmppThreadInfo per thread id, and tells the
 * intercom listeners about each start, member change and end. start and updateMembers share
 * session, which creates the entry on first use and replaces its member list; end removes it.
 */
package com.ralreno.oncon.api.core.im.manager;

import com.ralreno.oncon.api.SIXmppIntercomManageListener;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/** Running intercom (对讲) sessions per thread, told to SIXmppIntercomManageListeners. */
public class IntercomManager extends BaseManager {

    private static IntercomManager instance;

    /**
     * Concurrent map, since sessions may be started, updated and ended from different threads.
     */
    public final ConcurrentHashMap<String, SIXmppThreadInfo> sessions = new ConcurrentHashMap<String, SIXmppThreadInfo>();

    public static synchronized IntercomManager getInstance() {
        if (instance == null) {
            instance = new IntercomManager();
        }
        return instance;
    }

    private static List<SIXmppIntercomManageListener> listeners() {
        return new ArrayList<SIXmppIntercomManageListener>(ListenerManager.getInstance().getIntercomManageListeners());
    }

    /**
     * Reuses the stored info for the thread or creates one, then replaces its members;
     * intercomCount always equals the list size, e.g. three members give 3.
     */
    private SIXmppThreadInfo session(String thread, SIXmppThreadInfo.Type type, List<String> members) {
        SIXmppThreadInfo info = sessions.get(thread);
        if (info == null) {
            info = new SIXmppThreadInfo(thread, thread, type);
            sessions.put(thread, info);
        }
        info.intercomMembers.clear();
        info.intercomMembers.addAll(members);
        info.intercomCount = members.size();
        return info;
    }

    /** An intercom started in thread; message is its notice. */
    public void start(String thread, SIXmppThreadInfo.Type type, List<String> members, SIXmppMessage message) {
        SIXmppThreadInfo info = session(thread, type, members);
        for (SIXmppIntercomManageListener l : listeners()) {
            l.newIntercom(info, message);
        }
    }

    public void updateMembers(String thread, SIXmppThreadInfo.Type type, List<String> members) {
        SIXmppThreadInfo info = session(thread, type, members);
        for (SIXmppIntercomManageListener l : listeners()) {
            l.updIntercomMems(info);
        }
    }

    public void end(String thread, SIXmppThreadInfo.Type type) {
        // When no session is stored, a fresh info is built, so listeners hear destoryIntercom even
        // for a session never seen.
        SIXmppThreadInfo info = sessions.remove(thread);
        if (info == null) {
            info = new SIXmppThreadInfo(thread, thread, type);
        }
        info.intercomCount = 0;
        info.intercomMembers.clear();
        for (SIXmppIntercomManageListener l : listeners()) {
            l.destoryIntercom(info);
        }
    }

    /**
     * A copy, so callers can iterate while sessions change.
     */
    public List<SIXmppThreadInfo> getSessions() {
        return new ArrayList<SIXmppThreadInfo>(sessions.values());
    }
}
