/*
 * Caches Smack one-to-one Chat objects by user name and MultiUserChat objects by room, building
 * JIDs from SIXmppAccout.domain and conferenceDomain. setChatManager and setMultiChatManager must
 * be called first, or the create methods return null. clear empties both caches, so later calls
 * build fresh objects.
 */
package com.ralreno.oncon.api.core.im.manager;

import com.ralreno.oncon.api.SIXmppAccout;

import java.util.HashMap;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

import unnamed.JidException;
import unnamed.JidHelper;

/**
 * 会话管理
 */
public class SIChatManager {

	public HashMap<String, Chat> mChats = null;
	public HashMap<String, MultiUserChat> mGroupChats = null;

	public ChatManager mChatManager = null;
	public MultiUserChatManager multiUserChatManager = null;

	public SIChatManager() {
		mChats = new HashMap<String, Chat>();
		mGroupChats = new HashMap<String, MultiUserChat>();
	}

	public static SIChatManager instance = null;
	public final static Object obj = new Object();

	public static SIChatManager getInstance() {
		if (instance == null) {
			synchronized (obj) {
				if (instance == null) {
					instance = new SIChatManager();
				}
			}
		}
		return instance;
	}

	public void clear() {
		if (mChats != null) {
			mChats.clear();
		}

		if (mGroupChats != null) {
			mGroupChats.clear();
		}
	}

	/**
	 * Synchronized on the instance; a cache hit returns at once. A new chat is created with no
	 * listener and cached; if creation fails, the error is printed, nothing is cached, and null is
	 * returned.
	 */
	public synchronized Chat createChat(String userName) {

		if (mChats.containsKey(userName)) {
			return mChats.get(userName);
		}

		if (mChatManager != null) {
			try {
				Chat chat = mChatManager.createChat(JidHelper.toJid(userName + "@"
						+ SIXmppAccout.domain), null);

				mChats.put(userName, chat);
				return chat;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	/**
	 * Builds the room object without caching it; getGroupChatWithAdd is the caching path.
	 */
	public MultiUserChat createGroupChat(String room) {

		try {

			if (multiUserChatManager != null) {
				MultiUserChat groupChat = multiUserChatManager
						.getMultiUserChat(JidHelper.toJid(room + "@"
								+ SIXmppAccout.conferenceDomain));
				return groupChat;
			}
		} catch (JidException e) {
			e.printStackTrace();
		}
		return null;
	}

	public MultiUserChat getGroupChat(String room) {
		if (mGroupChats.containsKey(room)) {
			return mGroupChats.get(room);
		}
		return null;
	}

	/**
	 * Checks the cache without a lock, then again under obj's lock, so only one MultiUserChat is
	 * stored per room; a null result is not cached, so a later call tries again.
	 */
	public MultiUserChat getGroupChatWithAdd(String room) {

		if (mGroupChats.containsKey(room)) {
			return mGroupChats.get(room);
		}
		synchronized (obj) {
			if (mGroupChats.containsKey(room)) {
				return mGroupChats.get(room);
			}
			MultiUserChat muc = createGroupChat(room);
			if (muc != null) {
				mGroupChats.put(room, muc);
			}
			return muc;
		}
	}

	/**
	 * Keeps any chat already stored for the room instead of replacing it.
	 */
	public void putGroupChat(String room, MultiUserChat muc) {
		if (mGroupChats.containsKey(room)) {
			return;
		}
		mGroupChats.put(room, muc);
	}

	public void setChatManager(ChatManager manager) {
		mChatManager = manager;
	}

	public void setMultiChatManager(MultiUserChatManager manager) {
		multiUserChatManager = manager;
	}

}
