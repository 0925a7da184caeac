/*
 * Singleton that manages per-chat do-not-disturb settings. It fetches them from the server through
 * NetInterface and keeps them in IMDataDB; the two server-facing methods are synchronized on the
 * instance.
 */
package com.ralreno.oncon.api.core.im.manager;

import com.ralreno.oncon.api.ChatNodisturb;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.network.NetInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiResult;

/**
 * 类描述：聊天设置（聊天免打扰等）管理类
 * 类名称：com.ralreno.oncon.api.core.im.manager.ChatSettingManager
 *
 */
public class ChatSettingManager extends BaseManager {

	public static final Object obj = new Object();

	public static volatile ChatSettingManager instance;

	/**
	 * Double-checked locking on obj, with instance volatile. After onDestroy clears it, the next
	 * call builds a new one.
	 */
	public static ChatSettingManager getInstance() {
		if (instance == null) {
			synchronized (obj) {
				if (instance == null) {
					instance = new ChatSettingManager();
				}
			}
		}
		return instance;
	}

	public void onDestroy() {
		instance = null;
	}

	/**
	 * Returns a fresh map keyed by getKey4Map. A later entry with the same key replaces an earlier
	 * one, and a null list yields an empty map.
	 */
	public Map<String, ChatNodisturb> findChatNodisturb() {
		Map<String, ChatNodisturb> m = new HashMap<String, ChatNodisturb>();
		List<ChatNodisturb> list = IMDataDB.getInstance().findChatNodisturb();
		if (list != null) {
			for (ChatNodisturb i : list) {
				m.put(i.getKey4Map(), i);
			}
		}
		return m;
	}

	/**
	 * 查询单聊免打扰信息
	 */
	public synchronized void queryChatNodisturb(String userId, String userAccount) {
		// The local store is updated only when the call succeeds and its data is a List.
		ApiResult dc = new NetInterface().queryChatNodisturb(userId, userAccount);
		if (dc.isSuccess()) {
			if (dc.getData() instanceof List) {
				@SuppressWarnings("unchecked")
				List<ChatNodisturb> datas = (List<ChatNodisturb>) dc.getData();
				IMDataDB.getInstance().setChatNodisturb(datas);
			}
		}
	}

	/**
	 * 设置、取消单聊免打扰方法
	 */
	public synchronized ApiResult setChatNodisturb(ChatNodisturb chatNodisturb, boolean setNodisturb) {
		ApiResult result = new ApiResult();
		result.setData(setNodisturb ? "1" : "0");

		// Only setting contacts the server. When clearing, no request is made, and the locally
		// built result, whose data is "0", decides whether the record is saved.
		if (setNodisturb) {
			result = new NetInterface().setChatNodisturb(chatNodisturb);
		}

		if (result.isSuccess()) {
			// 本地保存
			IMDataDB.getInstance().setChatNodisturb(chatNodisturb);
		}

		return result;

	}

}
