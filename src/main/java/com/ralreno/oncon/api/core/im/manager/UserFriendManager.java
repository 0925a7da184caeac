/*
 * Singleton that passes friend-auth and friend-join messages to every SIXmppUserFriendListener
 * from ListenerManager, looping over a copy of the list.
 */
package com.ralreno.oncon.api.core.im.manager;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppUserFriendListener;

import java.util.ArrayList;

/**
 * 联系人的直接沟通
 */
public class UserFriendManager extends BaseManager {

	public static UserFriendManager instance = null;
	public final static Object obj = new Object();

	public static UserFriendManager getInstance() {
		if (instance == null) {
			synchronized (obj) {
				if (instance == null) {
					instance = new UserFriendManager();
				}
			}
		}
		return instance;
	}

	public static void notifyUserFriendAuth(SIXmppMessage message) {
		ArrayList<SIXmppUserFriendListener> listeners = ListenerManager
				.getInstance().getUserFriendListener();
		if (listeners != null) {
			try {
				ArrayList<SIXmppUserFriendListener> list = new ArrayList<SIXmppUserFriendListener>();
				list.addAll(listeners);
				// One listener's exception ends the loop for the remaining listeners and is
				// swallowed without logging, unlike the per-listener catch in MsgManager.
				for (SIXmppUserFriendListener listener : list) {
					if (listener != null)
						listener.userFriendAuth(message);
				}
			} catch (Exception e) {
			}
		}
	}

	public static void notifyUserFriendJoin(SIXmppMessage threadId) {
		ArrayList<SIXmppUserFriendListener> listeners = ListenerManager
				.getInstance().getUserFriendListener();
		if (listeners != null) {
			try {
				ArrayList<SIXmppUserFriendListener> list = new ArrayList<SIXmppUserFriendListener>();
				list.addAll(listeners);
				// Uses the same copy-and-loop pattern; the message passed in as threadId goes
				// unchanged to each listener's userFriendJoin.
				for (SIXmppUserFriendListener listener : list) {
					if (listener != null)
						listener.userFriendJoin(threadId);
				}
			} catch (Exception e) {
			}
		}
	}
}
