/*
 * Singleton registry of listener lists for connection, group management, message receive and send,
 * avatar updates, intercom, red packets and user relations. Other code registers listeners through
 * the add and remove methods and fetches the lists through the getters to notify them. Calling
 * clear empties every list but keeps the instance and the list objects.
 */
package com.ralreno.oncon.api.core.im.manager;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.SIXmppConnectionListener;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.api.SIXmppIntercomManageListener;
import com.ralreno.oncon.api.SIXmppLuckyPacketListener;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppRosterHeadUpdateListener;
import com.ralreno.oncon.api.SIXmppSendMessageListener;
import com.ralreno.oncon.api.SIXmppUserFriendListener;

import java.util.ArrayList;

/**
 * 类描述：监听器管理类
 * 类名称：com.ralreno.oncon.api.core.im.manager.ListenerManager
 *
 */
public class ListenerManager {
	public static final String TAG = "ListenerManager";
	
    /**
     * Lock object used only for the first creation of instance in getInstance.
     */
    public static final Object obj = new Object();

    public static volatile ListenerManager instance;

    /**
     * Double-checked locking; the volatile field ensures a thread that sees a non-null instance
     * sees it fully built. The constructor stays public, so other code can still create separate
     * instances.
     */
    public static ListenerManager getInstance() {
        if (instance == null) {
            synchronized (obj) {
                if (instance == null) {
                    instance = new ListenerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Set in the constructor together with the red packet and user relation lists, so every list
     * starts non-null once an instance exists.
     */
    public ArrayList<SIXmppConnectionListener> mConnectionListeners = null;
    public ArrayList<SIXmppGroupManagerListener> mGroupManagerListeners = new ArrayList<SIXmppGroupManagerListener>();// 群管理监听
    public ArrayList<SIXmppReceiveMessageListener> mReceiveMessageListeners = new ArrayList<SIXmppReceiveMessageListener>();
    public ArrayList<SIXmppSendMessageListener> mSendMessageListeners = new ArrayList<SIXmppSendMessageListener>();
    public ArrayList<SIXmppRosterHeadUpdateListener> mRosterHeadUpdateListeners = new ArrayList<SIXmppRosterHeadUpdateListener>();// 头像更新监听
    public ArrayList<SIXmppIntercomManageListener> mIntercomManageListeners = new ArrayList<SIXmppIntercomManageListener>();
    public ArrayList<SIXmppLuckyPacketListener> mLuckyPacketListeners;// 红包监听
    public ArrayList<SIXmppUserFriendListener> userFriendListeners;// 用户关系监听

    /**
     * Empties the lists in place, so references returned earlier by the getters see them empty
     * too; listeners must be added again after this.
     */
    public void clear() {
    	Log.e(TAG, "clear");
        mGroupManagerListeners.clear();
        mReceiveMessageListeners.clear();
        mSendMessageListeners.clear();
        mRosterHeadUpdateListeners.clear();
        mIntercomManageListeners.clear();
        mConnectionListeners.clear();
        mLuckyPacketListeners.clear();
        userFriendListeners.clear();
    }

    /**
     * Creates the connection, red packet and user relation lists; the other five are created by
     * their field initializers before this body runs.
     */
    public ListenerManager() {
        mConnectionListeners = new ArrayList<SIXmppConnectionListener>();
        mLuckyPacketListeners = new ArrayList<SIXmppLuckyPacketListener>();
        userFriendListeners = new ArrayList<SIXmppUserFriendListener>();
    }

    /**
     * 说明：通知联接状态的变化
     *
     * @return
     */
    public ArrayList<SIXmppConnectionListener> getmConnectionListeners() {
        // Returns the live list, not a copy, so changes by the caller affect what this manager
        // holds.
        return mConnectionListeners;
    }

    /**
     * 说明：通知群管理状态的变化
     *
     * @return
     */
    public ArrayList<SIXmppGroupManagerListener> getGroupManagerListener() {
        return mGroupManagerListeners;
    }

    /**
     * 说明：通知收到消息的状态变化
     *
     * @return
     */
    public ArrayList<SIXmppReceiveMessageListener> getmReceiveMessageListeners() {
    	// Logs the list on every call, so each lookup by a notifier writes a log line.
    	Log.e(TAG,"getmReceiveMessageListeners:"+mReceiveMessageListeners);	
        return mReceiveMessageListeners;
    }

    /**
     * 说明：通知发送消息的状态变化
     *
     * @return
     */
    public ArrayList<SIXmppSendMessageListener> getmSendMessageListeners() {
        return mSendMessageListeners;
    }

    /**
     * 说明：对讲的监听
     *
     * @return
     */
    public ArrayList<SIXmppIntercomManageListener> getIntercomManageListeners() {
        return mIntercomManageListeners;
    }

    /**
     * 说明：红包的监听
     *
     * @return
     */
    public ArrayList<SIXmppLuckyPacketListener> getLuckyPacketListener() {
        return mLuckyPacketListeners;
    }

    /**
     * 说明：用户关系的监听
     *
     * @return
     */
    public ArrayList<SIXmppUserFriendListener> getUserFriendListener() {
        return userFriendListeners;
    }

    /**
     * 说明：添加联接状态变化监听
     *
     * @param listener
     */
    public void addConnectionListener(SIXmppConnectionListener listener) {
        // Unlike the group, avatar, intercom, red packet and user relation methods, this has no
        // null check, so a null listener is stored. Adding the same listener twice stores it
        // twice.
        mConnectionListeners.add(listener);
    }

    /**
     * 说明：移除联接的监听
     *
     * @param listener
     */
    public void removeConnectionListener(SIXmppConnectionListener listener) {
        // ArrayList.remove drops only the first matching entry, so a listener added twice must be
        // removed twice.
        mConnectionListeners.remove(listener);
    }

    /**
     * 说明：添加群管理的监听
     *
     * @param listener
     */
    public void addGroupManagerListener(SIXmppGroupManagerListener listener) {
        // A null listener is ignored, keeping null entries out of the list that notifiers iterate.
        if (mGroupManagerListeners != null && listener != null) {
            mGroupManagerListeners.add(listener);
        }
    }

    /**
     * 说明：移除群管理的监听
     *
     * @param listener
     */
    public void removeGroupManagerListener(SIXmppGroupManagerListener listener) {
        if (mGroupManagerListeners != null && listener != null) {
            mGroupManagerListeners.remove(listener);
        }
    }

    /**
     * 说明：添加接收消息的监听
     *
     * @param listener
     */
    public void addReceiverMessageListener(SIXmppReceiveMessageListener listener) {
    	Log.e(TAG,"addReceiverMessageListener:"+listener);	
        // Neither null nor duplicates are filtered here.
        mReceiveMessageListeners.add(listener);
    }

    /**
     * 说明：移除接收消息的监听
     *
     * @param listener
     */
    public void removeReceiverMessageListener(SIXmppReceiveMessageListener listener) {
    	Log.e(TAG,"removeReceiverMessageListener:"+listener);	
        mReceiveMessageListeners.remove(listener);
    }

    /**
     * 说明：添加发送消息的监听
     *
     * @param listener
     */
    public void addSendMessageListener(SIXmppSendMessageListener listener) {
        // Same as the receive list: no null or duplicate check.
        mSendMessageListeners.add(listener);
    }

    /**
     * 说明：移除发送消息的监听
     *
     * @param listener
     */
    public void removeSendMessageListener(SIXmppSendMessageListener listener) {
        mSendMessageListeners.remove(listener);
    }

    /**
     * 说明：头像更新的监听
     *
     * @return
     */
    public ArrayList<SIXmppRosterHeadUpdateListener> getRosterHeadUpdateListeners() {
        return mRosterHeadUpdateListeners;
    }

    /**
     * 说明：添加头像更新的监听
     *
     * @param listener
     */
    public void addRosterHeadUpdateListener(SIXmppRosterHeadUpdateListener listener) {
        // Null listeners are skipped, but duplicates are still allowed.
        if (mRosterHeadUpdateListeners != null && listener != null) {
            mRosterHeadUpdateListeners.add(listener);
        }
    }

    /**
     * 说明：移除头像更新的监听
     *
     * @param listener
     */
    public void removeRosterHeadUpdateListener(SIXmppRosterHeadUpdateListener listener) {
        if (mRosterHeadUpdateListeners != null && listener != null) {
            mRosterHeadUpdateListeners.remove(listener);
        }
    }

    /**
     * 说明：添加对讲的监听
     *
     * @param listener
     */
    public void addIntercomManageListener(SIXmppIntercomManageListener listener) {
        // Ignores a null listener, so this method never puts null entries in the intercom list.
        if (mIntercomManageListeners != null && listener != null) {
            mIntercomManageListeners.add(listener);
        }
    }

    /**
     * 说明：移除对讲的监听
     *
     * @param listener
     */
    public void removeIntercomManageListener(SIXmppIntercomManageListener listener) {
        if (mIntercomManageListeners != null && listener != null) {
            mIntercomManageListeners.remove(listener);
        }
    }

    /**
     * 说明：添加红包的监听
     *
     * @param listener
     */
    public void addLuckyPacketListener(SIXmppLuckyPacketListener listener) {
        // Skips a null listener, but the same listener can still be added more than once.
        if (mLuckyPacketListeners != null && listener != null) {
            mLuckyPacketListeners.add(listener);
        }
    }

    /**
     * 说明：移除红包的监听
     *
     * @param listener
     */
    public void removeLuckyPacketListener(SIXmppLuckyPacketListener listener) {
        if (mLuckyPacketListeners != null && listener != null) {
            mLuckyPacketListeners.remove(listener);
        }
    }

    /**
     * 说明：添加用户关系的监听
     *
     * @param listener
     */
    public void addUserFriendListener(SIXmppUserFriendListener listener) {
        // Skips a null listener; adding the same listener twice stores it twice.
        if (userFriendListeners != null && listener != null) {
            userFriendListeners.add(listener);
        }
    }

    /**
     * 说明：移除对用户关系的监听
     *
     * @param listener
     */
    public void removeUserFriendListener(SIXmppUserFriendListener listener) {
        // Removes only the first matching entry, and a null argument does nothing.
        if (userFriendListeners != null && listener != null) {
            userFriendListeners.remove(listener);
        }
    }

    /**
     * Replaces the whole receive list. Lists obtained earlier from getmReceiveMessageListeners
     * keep pointing at the old one, while later adds, removes and clear act on the new one.
     */
    public void setmReceiveMessageListeners(ArrayList<SIXmppReceiveMessageListener> mReceiveMessageListeners) {
        this.mReceiveMessageListeners = mReceiveMessageListeners;
    }
}
