/*
 * Delivers one contact avatar change to each registered listener in turn; null entries are
 * skipped, and an exception from one listener is logged without stopping delivery to the rest.
 */
package com.ralreno.oncon.api.core.im.manager;

import com.ralreno.oncon.api.SIXmppRosterHeadUpdateListener;

import java.util.ArrayList;

/** Contact avatar changes (ext type 0) told to SIXmppRosterHeadUpdateListeners. */
public class RosterManager {

    public static void notifyRosterHeadUpdate(String onconId, String head) {
        // Iterates a copy of the listener collection, so listeners added or removed during
        // delivery do not change this loop.
        ArrayList<SIXmppRosterHeadUpdateListener> list = new ArrayList<SIXmppRosterHeadUpdateListener>(
                ListenerManager.getInstance().getRosterHeadUpdateListeners());
        for (SIXmppRosterHeadUpdateListener l : list) {
            try {
                if (l != null) {
                    l.rosterHeadUpdate(onconId, head);
                }
            } catch (Exception e) {
                android.util.Log.w("RosterManager", e);
            }
        }
    }
}
