/*
 * Delivers message events to registered listeners and applies delivery, read and urge receipts to
 * stored messages. The static notify methods copy the listener list from ListenerManager before
 * looping, and catch each listener's exception, so one failing listener does not stop the rest.
 * readed and arrivedSuccess find the receipted message by stanza id through SIXmppHistoryManager,
 * update it in IMDataDB, update other sent messages in bulk by the packet's send time, and then
 * report every changed message through notifyStatusChanged. Group read ids and urge notices are
 * fetched on background threads, and results come back through listener callbacks on those
 * threads.
 */
package com.ralreno.oncon.api.core.im.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.SIXmppHistoryManager;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReadMessageListener;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppSendMessageListener;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.dealer.ExtMsgDealer;
import com.ralreno.oncon.api.core.im.network.NetInterface;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.UrgeCallback;

public class MsgManager extends BaseManager {

	private static final String TAG = "MsgManager";
	public static MsgManager instance = null;
	public static final Object obj = new Object();

	/**
	 * Creates the single instance lazily, checking again while holding obj's lock so that
	 * concurrent first callers share one object.
	 */
	public static MsgManager getInstance() {
		if (instance == null) {
			synchronized (obj) {
				if (instance == null) {
					instance = new MsgManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 接收单条消息
	 * 
	 * @param from
	 * @param message
	 */
	public static void notifyReceiveMessage(String from, SIXmppMessage message) {

		ArrayList<SIXmppReceiveMessageListener> listeners = ListenerManager
				.getInstance().getmReceiveMessageListeners();

		if (listeners != null) {
			try {
				// Loops over a copy, so a listener that registers or unregisters during its
				// callback does not change the list being looped over; the outer catch covers a
				// failure while copying.
				ArrayList<SIXmppReceiveMessageListener> list = new ArrayList<SIXmppReceiveMessageListener>();
				list.addAll(listeners);
				for (SIXmppReceiveMessageListener listener : list) {
					try {
						// Reads message.id before the null check on the listener; if message is
						// null, the exception is caught per listener and the loop continues.
						Log.e(TAG, "notifyReceiveMessage:" + message.id+";"+listener);
						if (listener != null)
							listener.receiveMessage(from, message);
					} catch (Exception e) {
						Log.printException(e);
					}
				}
			} catch (Exception e) {
				Log.printException(e);
			}
		}
	}

	/**
	 * 通知查看消息
	 * 
	 * @param from
	 * @param list
	 */
	public static void notifyViewMessage(String from, ArrayList<SIXmppMessage> list) {
		ArrayList<SIXmppReceiveMessageListener> listeners = ListenerManager
				.getInstance().getmReceiveMessageListeners();
		if (listeners != null) {
			try {
				ArrayList<SIXmppReceiveMessageListener> temp = new ArrayList<SIXmppReceiveMessageListener>();
				temp.addAll(listeners);
				for (SIXmppReceiveMessageListener listener : temp) {
					try {
						if (listener != null)
							listener.viewMessage(from, list);
					} catch (Exception e) {
						Log.printException(e);
					}
				}
			} catch (Exception e) {
				Log.printException(e);
			}
		}
	}

	/**
	 * Sends the whole batch to each send listener in one call; readed and arrivedSuccess use this
	 * overload when the time-based update changed any rows.
	 */
	public static void notifyStatusChanged(List<SIXmppMessage> list) {
		ArrayList<SIXmppSendMessageListener> listeners = ListenerManager
				.getInstance().getmSendMessageListeners();
		if (listeners != null) {
			try {
				ArrayList<SIXmppSendMessageListener> temp = new ArrayList<SIXmppSendMessageListener>();
				temp.addAll(listeners);
				for (SIXmppSendMessageListener listener : temp) {
					try {
						if (listener != null)
							listener.statusChanged(list);
					} catch (Exception e) {
						Log.printException(e);
					}
				}
			} catch (Exception e) {
				Log.printException(e);
			}
		}
	}

	public static void notifyStatusChanged(SIXmppMessage msg, String errorCode,
			String errorMsg) {
		ArrayList<SIXmppSendMessageListener> listeners = ListenerManager
				.getInstance().getmSendMessageListeners();
		if (listeners != null) {
			try {
				ArrayList<SIXmppSendMessageListener> temp = new ArrayList<SIXmppSendMessageListener>();
				temp.addAll(listeners);
				for (SIXmppSendMessageListener listener : temp) {
					try {
						if (listener != null)
							listener.statusChanged(msg, errorCode, errorMsg);
					} catch (Exception e) {
						Log.printException(e);
					}
				}
			} catch (Exception e) {
				Log.printException(e);
			}
		}
	}

	/**
	 * Reports a single message with code "0" and an empty error text, the success form of the
	 * three-argument overload.
	 */
	public static void notifyStatusChanged(SIXmppMessage msg) {
		ArrayList<SIXmppSendMessageListener> listeners = ListenerManager
				.getInstance().getmSendMessageListeners();
		if (listeners != null) {
			try {
				ArrayList<SIXmppSendMessageListener> temp = new ArrayList<SIXmppSendMessageListener>();
				temp.addAll(listeners);
				for (SIXmppSendMessageListener listener : temp) {
					try {
						if (listener != null)
							listener.statusChanged(msg, "0", "");
					} catch (Exception e) {
						Log.printException(e);
					}
				}
			} catch (Exception e) {
				Log.printException(e);
			}
		}
	}

	/**
	 * 对方已读回执
	 * 
	 * @param from
	 * @param packet
	 */
	public void readed(String from, Message packet) {

		// Any exception in the lookup, database update or notify steps is logged, and the rest of
		// the receipt is dropped.
		try {
			// userid
			String localuser = ConnectionManager.getInstance().getUsername();

			SIXmppHistoryManager historymanager = new SIXmppHistoryManager(
					mContext, localuser);

			SIXmppMessage message = historymanager.getMessageById(from,
					packet.getStanzaId()); // 跟据id来

			// A matching message is marked read both on the loaded object and in the database.
			if (message != null) {
				message.status = SIXmppMessage.SendStatus.STATUS_READED;
				IMDataDB.getInstance().updateMessageStatusReaded(from,
						packet.getStanzaId());

			}

			// Marks the peer's sent messages as read by the packet's send time; the long time is
			// turned into a string by concatenating it with "".
			List<SIXmppMessage> arrayList = IMDataDB.getInstance()
					.updateSendMsgReaded(from,
							OnconIMMessage.getMessageSendTime(packet) + "");

			// 根据时间更新已读
			if (arrayList.size() > 0) {

				// The exact-match message joins the batch so listeners get every change in one
				// call; with no time-based changes, it is reported alone, and with neither,
				// nothing is sent.
				if (message != null) {
					arrayList.add(message);
				}
				MsgManager.notifyStatusChanged(arrayList);
			} else {
				if (message != null) {
					MsgManager.notifyStatusChanged(message);
				}
			}

		} catch (Exception e) {
			Log.printException(e);
		}
	}

	/**
	 * 到达回执
	 * 
	 * @param from
	 * @param packet
	 */
	public void arrivedSuccess(String from, Message packet) {

		try {
			// userid
			String localuser = ConnectionManager.getInstance().getUsername();

			SIXmppHistoryManager historymanager = new SIXmppHistoryManager(
					mContext, localuser);
			SIXmppMessage message = historymanager.getMessageById(from,
					packet.getStanzaId());

			if (message != null) {

				// A message already read is not moved back to arrived; it is still added to the
				// notification below with its status unchanged.
				if (message.status.ordinal() != SIXmppMessage.SendStatus.STATUS_READED
						.ordinal()) {
					message.status = SIXmppMessage.SendStatus.STATUS_ARRIVED;
					IMDataDB.getInstance().updateMessageStatusArrived(from,
							packet.getStanzaId());
				}

			}

			// 根据时间更新到达
			List<SIXmppMessage> arrayList = IMDataDB.getInstance()
					.updateSendMsgArrived(from,
							OnconIMMessage.getMessageSendTime(packet) + "");

			if (arrayList.size() > 0) {
				if (message != null) {
					arrayList.add(message);
				}
				MsgManager.notifyStatusChanged(arrayList);
			} else {
				if (message != null) {
					MsgManager.notifyStatusChanged(message);
				}
			}

		} catch (Exception e) {

			Log.printException(e);
		}

	}

	/**
	 * 群消息已读ids
	 * 
	 * @param roomJID
	 * @param message
	 * @param listener
	 */
	public void getMessageReadids(final String roomJID,
			final SIXmppMessage message, final SIXmppReadMessageListener listener) {
		// The query runs on OnconIMCore's background executor, so the listener is called on that
		// thread and not on the caller's.
		OnconIMCore.getInstance().execBThread(new Thread() {

			@Override
			public void run() {
				String read_ids = new NetInterface().query_groupmsg_state(
						roomJID, message);

				// An empty or null response changes nothing, and the listener is not called.
				if (!TextUtils.isEmpty(read_ids)) {
					message.read_ids = read_ids;
					try {

						// The length of noreadlist becomes noread_count as a string; for example,
						// three entries give "3" and leave the status alone, while an empty list
						// gives "0" and marks the message read.
						JSONObject jsonobj = new JSONObject(read_ids);
						if (jsonobj.has("noreadlist")
								&& !jsonobj.isNull("noreadlist")) {
							message.noread_count = jsonobj.getJSONArray(
									"noreadlist").length()
									+ "";
							if (jsonobj.getJSONArray("noreadlist").length() == 0) {
								message.status = SIXmppMessage.SendStatus.STATUS_READED;
							}
						}

					} catch (Exception e) {

					}

					// Runs even when the JSON parse failed, because the parse exception is
					// ignored; the raw read_ids is stored and the listener is still told.
					IMDataDB.getInstance().updateMessageReadids(roomJID,
							message.id, read_ids);

					if (listener != null) {
						listener.readMessage(roomJID, message);
					}
				}

			}
		});
	}

	@Deprecated
	public void getQuoteMessageFromIF(SIXmppMessage msg) {
		// Blocks the calling thread for the network request; a failed result leaves msg and the
		// database untouched.
		NetInterface netf = new NetInterface(mContext);
		String userid = ConnectionManager.getInstance().getUsername();
		ApiResult result = null;

		if (SIXmppThreadInfo.Type.GROUP == msg.chatType) {
			result = netf.get_group_msg(userid, msg);
		} else {
			result = netf.get_p2p_msg(userid, msg);
		}

		if (result.isSuccess()) {
			try {
				OnconIMMessage.parseMsgBody(msg, ((JSONObject) result.getData())
						.getJSONObject("data").getString("body"));

				String threadID = null;
				// A message sent by the local user is filed under its recipient and marked as
				// sent; any other message is filed under its sender.
				if (msg.from.equals(userid)) {
					threadID = msg.to;
					msg.sourceType = SIXmppMessage.SourceType.SEND_MESSAGE;

					msg.status = SIXmppMessage.SendStatus.STATUS_SENT;

				} else {
					threadID = msg.from;

				}
				IMDataDB.getInstance().insertMessage(threadID, threadID, msg,
						msg.chatType);
			} catch (Throwable e) {
				Log.printThrowable(e);
			}
		}
	}

	/**
	 * Saved in the private "oncon_im" preferences; commit writes to storage before returning.
	 */
	public void setMsgStatusLastQryTime(String time) {
		SharedPreferences sp = mContext.getSharedPreferences(
				"oncon_im", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("oncon_im_getmsgstatus_qrytime", time);
		edit.commit();
	}

	/**
	 * Returns an empty string if no time was ever saved.
	 */
	public String getMsgStatusLastQryTime() {
		SharedPreferences sp = mContext.getSharedPreferences(
				"oncon_im", Context.MODE_PRIVATE);
		return sp.getString("oncon_im_getmsgstatus_qrytime", "");
	}

	public void getMsgStatus() {
		ArrayList<SIXmppThreadInfo> list = IMDataDB.getInstance()
				.queryAllThreads();
		if (list != null && list.size() != 0) {

			int newmsgcount = 0;
			int size = list.size();

			// Stops as soon as the running total is positive, because only the presence of unread
			// messages matters; for example, counts 0, 0, 2, 5 stop at the third thread with a
			// total of 2.
			for (int i = 0; i < size; i++) {
				SIXmppThreadInfo bean = list.get(i);
				newmsgcount = newmsgcount + bean.newmsgcount;
				if (newmsgcount > 0) {
					break;
				}
			}

			if (newmsgcount == 0) {
				return;
			}

			// 查询当前用户下时时间内已经发出的消息的到达状态
			ArrayList<String> extList = mNetInterface.get_msg_status();
			if (extList.size() > 0) {
				int size4 = extList.size();
				for (int i = 0; i < size4; i++) {
					String str = extList.get(i);
					java.util.HashMap<String, String> msg = OnconIMMessage.parseExtMsg(str);
					ExtMsgDealer.dealExtMsg23(msg);
				}
			}
		}

	}

	public void urgent_notify(final String appId, final String messageId,
			final String content, final String type, final String fromMobile,
			final String toMobile, final String enterCode,
			final boolean isForGroupChat, final UrgeCallback listener) {

		// Runs on a new thread, so the callback below also fires off the caller's thread.
		new Thread() {
			@Override
			public void run() {
				// Group chats send type "2" and one-to-one chats send "1".
				ApiResult result = new NetInterface().urgent_notify(appId,
						messageId, content, type, fromMobile, toMobile,
						enterCode, isForGroupChat ? "2" : "1");
				// Only a successful one-to-one urge marks the local message, which is found in the
				// thread keyed by toMobile; group urges change no local state.
				if ("0".equals(result.getCode()) && !isForGroupChat) {
					String userid = ConnectionManager.getInstance()
							.getUsername();

					SIXmppHistoryManager historymanager = new SIXmppHistoryManager(
							mContext, userid);
					SIXmppMessage message = historymanager.getMessageById(
							toMobile, messageId);

					if (message != null) {
						message.urgestatus = SIXmppMessage.UrgeStatus.URGE;
						IMDataDB.getInstance().updateMessageUrgeStatus(
								toMobile, messageId, message.urgestatus);
						MsgManager.notifyStatusChanged(message);
					}
				}
				// The listener gets the result whether or not the call succeeded.
				if (listener != null)
					listener.finish(result);
			}

		}.start();

	}

	/**
	 * 同步消息
	 * 
	 * @param msg
	 * @param type
	 * @param isSentMessage
	 */
	public void syncMsg(SIXmppMessage msg, SIXmppThreadInfo.Type type, boolean isSentMessage) {
		// A sent message is filed under msg.to, and a received one under msg.from; if neither flag
		// nor sourceType matches, friendId stays empty.
		String friendId = "";
		IMDataDB msgDB = IMDataDB.getInstance();
		if (isSentMessage) {
			friendId = msg.to;
		} else if (msg.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE) {
			friendId = msg.to;
		} else if (msg.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE) {
			friendId = msg.from;
		}
		// Inserts the message if its id is not yet stored in that thread; otherwise it overwrites
		// the stored copy.
		SIXmppMessage queryMessage = msgDB.queryMessageOfThreadById(friendId,
				msg.id);
		if (queryMessage == null)
			msgDB.insertMessage(friendId, friendId, msg, type);
		else
			msgDB.updateMessage(friendId, msg);
	}
}
