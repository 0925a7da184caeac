/*
 * Dispatches local broadcasts to listeners registered per action. addNotiListener and
 * removeNotiListener edit a map from action to listener list under the receiver's own lock.
 * onReceive takes a snapshot of the incoming action's list under that same lock, then calls each
 * listener's finishNoti outside it, in the order the listeners were added.
 */
package com.ralreno.oncon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.NotiListener;

/**
 * Local-broadcast receiver that hands each action to the listeners added for it, through
 * finishNoti(action). Register it with AppSessionManager.registerLocalReceiver and a filter for
 * the same actions.
 */
public class OnNotiReceiver extends BroadcastReceiver {
    /**
     * Guarded by this receiver's monitor; every access below is synchronized on it.
     */
    private final HashMap<String, List<NotiListener>> listeners = new HashMap<>();

    public synchronized void addNotiListener(String action, NotiListener listener) {
        List<NotiListener> list = listeners.get(action);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(action, list);
        }
        // A listener already in the list (by equals) is not added again, so it is notified once
        // per broadcast.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /**
     * Same as addNotiListener.
     */
    public void addListener(String action, NotiListener listener) {
        addNotiListener(action, listener);
    }

    public synchronized void removeNotiListener(String action, NotiListener listener) {
        List<NotiListener> list = listeners.get(action);
        if (list != null) {
            // Removing an absent listener does nothing, and emptied lists stay in the map.
            list.remove(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or action is ignored.
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return;
        }
        List<NotiListener> copy;
        synchronized (this) {
            List<NotiListener> list = listeners.get(action);
            if (list == null) {
                return;
            }
            // Copying lets listeners add or remove themselves inside finishNoti without a
            // ConcurrentModificationException, and keeps the lock free during callbacks.
            copy = new ArrayList<>(list);
        }
        for (NotiListener l : copy) {
            l.finishNoti(action);
        }
    }
}
