/*
 * Holds the app's in-memory IM state in a lazily created singleton and turns incoming IM events
 * into changes to it. That state covers threads, group and one-to-one records, do-not-disturb
 * entries and public accounts. The constructor fills the caches from the local database, loads
 * each thread's latest message on a background thread, and registers listeners with the message,
 * group, intercom, lucky-packet, contact-sync and conference services; release() removes them and
 * nulls the singleton. Incoming messages are routed by content type in receiveMessage, and most
 * end in addMessage, which creates the thread if absent, appends the message and calls
 * notifyDataChangedFor. Screens observe changes through the nested listener interfaces.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.ChatNodisturb;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.api.SIXmppHistoryManager;
import com.ralreno.oncon.api.SIXmppIntercomManageListener;
import com.ralreno.oncon.api.SIXmppLuckyPacketListener;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppP2PInfo;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppSendMessageListener;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ChatSettingManager;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;
import com.ralreno.oncon.api.core.im.message.LuckyPackeDisburseMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeEnterAccountMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeOvertimeMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;
import com.ralreno.oncon.api.util.TimeUtils;
import com.ralreno.oncon.app.im.ui.IMIntercomActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.LoginDevInfo;
import com.ralreno.oncon.data.PublicAccountData;
import com.ralreno.oncon.data.QueryLoginStateData;
import com.ralreno.oncon.data.ResponseMessage;
import com.ralreno.oncon.data.SMSTemplateData;
import com.ralreno.oncon.data.TlvBean;
import com.ralreno.onloc.busi.BusiDealService;
import com.ralreno.onloc.busi.LogDealService;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.preferences.PreferencesMan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.linphone.core.Call;

import unnamed.ChatKind.ChatType;

/**
 * getInstance() creates the object under the static lock with double-checked locking. Construction
 * has side effects (listener registration, a background thread), so code that only needs to know
 * whether the IM state exists should call hasInstance() instead.
 */
public class ImData {

	/**
	 * Volatile so the unlocked read in getInstance() sees a fully constructed object; release()
	 * sets it back to null.
	 */
	public static volatile ImData instance;

	/**
	 * Static monitor for singleton creation and for the lazy getters of helper objects and
	 * listener lists; it is separate from the instance monitor used by the synchronized methods.
	 */
	public static final Object lock = new Object();

	/**
	 * Used only by addThreadIfAbsent, making its check-then-create of a thread atomic so two
	 * concurrent first messages for one id produce a single ChatKind.
	 */
	public static final Object threadLock = new Object();

	/**
	 * Keyed by the thread id passed around this class, in the same id space as groupMap and
	 * p2pMap. Each ChatKind carries the in-memory message list, unread counter and @ flag used by
	 * the conversation list.
	 */
	public ConcurrentHashMap<String, ChatKind> threadMap = null; // 消息分组

	public ContactManager userManager;

	/**
	 * Created in the constructor for the current user's id. Most database reads and deletes here
	 * go through it, while some calls go to IMDataDB directly.
	 */
	public SIXmppHistoryManager historyManager = null;
	
	/**
	 * Cache of group records, filled from the database at startup and lazily by getGroupInfo;
	 * removeGroup, clearGroups and release drop entries.
	 */
	public ConcurrentHashMap<String, GroupEntity> groupMap = null;
	
	/**
	 * Cache of one-to-one records keyed by peer id. getP2PInfo stores an empty SIXmppP2PInfo for
	 * ids the database lacks, so later lookups for that id stop querying it.
	 */
	public ConcurrentHashMap<String, SIXmppP2PInfo> p2pMap = null;
	
	/**
	 * Created after loadFromDatabase. It is cleared together with threads in clearAll,
	 * clearThread, removeThread, deleteMessagesByTime and release.
	 */
	public ChatCache chatCache;
	
	/**
	 * The listener fields below keep the exact instances handed to each service so release() can
	 * unregister the same objects.
	 */
	public SIXmppReceiveMessageListener receiveListener = null; // 收到消息监听器
	
	public SIXmppSendMessageListener sendListener = null; // 消息发送结果监听器
	
	public SIXmppLuckyPacketListener luckyPacketListener = null;// 拼手气红包消息监听器

	public SIXmppGroupManagerListener groupListener = null; // 群组管理监听器
	
	public SIXmppIntercomManageListener intercomListener = null;//对讲管理监听器
	
	public EnterContactsListener enterContactsListener = null; // 入企、离企监听器

	public ConfirmDialog confirmDialog = null;

	/**
	 * Keyed by GroupType.id. It is seeded from the group manager at startup and replaced wholesale
	 * by refreshPublicAccounts, which passes this live map to ThreadDataListeners.
	 */
	public ConcurrentHashMap<String, GroupType> publicAccountMap = null;

	/**
	 * Created lazily by getKeyValueStore; the intercom callbacks use it to show and cancel the
	 * in-call notification with id 1002.
	 */
	public BottomBarHelper keyValueStore;

	public GroupManagePresenter chatDataManager = null;

	/**
	 * Last value carried by a tag-2222 TLV that was neither of the two log values. It survives
	 * between handleTlvResponse calls and is passed to the notification together with the app name
	 * looked up from it.
	 */
	public String pushValue = null;

	/**
	 * Set by handleAppNotification from the message text before the empty check, then stored
	 * alongside the app data in handleTlvResponse.
	 */
	public String notifyText = null;

	/**
	 * Reset to a default by each app notification and overwritten by the message's text entry when
	 * present; used as the title of the TLV notification.
	 */
	public String notifyTitle = null;

	/**
	 * The listener lists below start null. dataChangeListeners and messageDeleteListeners are
	 * created on first add without locking; the other three are created by lazy getters under the
	 * static lock.
	 */
	public List<DataChangeListener> dataChangeListeners;

	public List<MessageDeleteListener> messageDeleteListeners;

	public List<ThreadDataListener> threadDataListeners;

	public List<NewMessageListener> newMessageListeners;

	public List<ChatMessageListener> messageListeners;

	public GroupInfoHelper publicAccountManager;

	public AppDataManager postManager;
	
	public LuckyPacketPresenter luckyPacketManager;
	
	/**
	 * Registered with ConfManager in the constructor and removed in release(); only its
	 * onConfListChanged callback does any work.
	 */
	public ConfListener groupEventListener;


	/**
	 * Order matters here. Every map, including nodisturbMap, must exist before loadFromDatabase
	 * writes to it, and chatCache is created right afterwards. Service listeners are registered
	 * only after the local data is loaded, so the first incoming event already finds the group,
	 * P2P and thread caches filled.
	 */
	public ImData() {
		Log.debug("ImData", "ImData() start");
		ImManager.getInstance();

		userManager = ContactManager.getInstance(MyApplication.getInstance());

		threadMap =  new ConcurrentHashMap<String, ChatKind>();
		
		historyManager =  new SIXmppHistoryManager(MyApplication.getInstance().getApplicationContext(), UserSession.getInstance().getUserId());
		
		groupMap =  new ConcurrentHashMap<String, GroupEntity>();
		
		p2pMap =  new ConcurrentHashMap<String, SIXmppP2PInfo>();

		publicAccountMap =  new ConcurrentHashMap<String, GroupType>();

		// nodisturbMap is declared near the end of the class; it must be created here because
		// loadFromDatabase clears and refills it.
		nodisturbMap = new ConcurrentHashMap<String, ChatNodisturb>();
		// Besides filling the caches synchronously, this starts a thread whose notifyDataChanged
		// call and local broadcast can run before the constructor returns.
		loadFromDatabase();//先加载本地数据库的消息历史记录
		chatCache = new ChatCache();

		// Routes each incoming message by content type. Most types are stored via addMessage, some
		// are also announced via broadcastMessage, and others only trigger refreshes, dialogs or
		// conference handling. No branch returns early, so every message of every type finally
		// reaches handleLastOffline.
		receiveListener = new SIXmppReceiveMessageListener() { // 收到消息监听器
			@Override
			public void receiveMessage(String threadID, SIXmppMessage message) {
			// map stays null when the text is empty. The branches below that call map.get without
			// a null check (live, video conference, type 70 and others) depend on those message
			// types always carrying text.
			HashMap<String, String> map = null;
			if (!TextUtils.isEmpty(message.textContent)) {
					map = OnconIMMessage
							.parseExtMsg(message.textContent);
				}
			// For system messages, chatroom-tagged text either becomes a notice, is dropped (a
			// kick notice for a group not in groupMap), or is stored. Type 15 subtypes 1 and 3 are
			// stored silently, subtype 2 becomes a notice only, and any other system text is
			// stored and announced.
			if (SIXmppMessage.ContentType.TYPE_SYSTEM == message.contentType) {
				if (message.textContent.startsWith("m1_chatroom_msg@@@ralreno-oncon@@@v1.0")) {
					if (AppUser.isChatroomNotice(message)) {
						MessageNotifier.getInstance().showNotice(AppUser.createChatroomNotice(message, userManager));
					} else if (message.textContent.indexOf("opt=kick") > -1
							&& !groupMap.containsKey(threadID)) {
						// 非群成员收到被踢通知
					} else {
						addMessage(threadID, message);
					}
				} else if (map != null && "15".equals(map.get("type")) && "1".equals(map.get("subtype"))) {
					 // Stored without broadcastMessage, so no new-message notification or local
					 // broadcast is raised for it.
					 addMessage(threadID, message);
				}else if (map != null && "15".equals(map.get("type")) && "2".equals(map.get("subtype"))) {
					MessageNotifier.getInstance().showNotice(AppUser.createSystemNotice(message, userManager));
				}else if (map != null && "15".equals(map.get("type")) && "3".equals(map.get("subtype"))) {
					addMessage(threadID, message);
				} else {
					addMessage(threadID, message);
					broadcastMessage(threadID, message);
				}
			} else if (SIXmppMessage.ContentType.TYPE_PUBLICACCOUNT_SYS_NOTI == message.contentType) {
				// Public-account subscribe and unsubscribe events are not stored as chat content.
				handlePublicAccountMessage(message);
			}else if (SIXmppMessage.ContentType.TYPE_APP_NOTI == message.contentType){
				// App notifications go to handleAppNotification. The TYPE_APP_MSG branch that
				// follows is empty, so those messages are neither stored nor announced.
				handleAppNotification(threadID, message);
			} else if (SIXmppMessage.ContentType.TYPE_APP_MSG == message.contentType) {
			} else if (MyApplication.getInstance().getString(R.string.sip_msg_info).equals(message.textContent)) {
					addMessage(threadID, message);
			} else if (SIXmppMessage.ContentType.TYPE_LIVE_START_AND_END == message.contentType) {
					handleNuSync(map);
					if("1".equals(map.get("subType")) || "2".equals(map.get("subType"))){
						addMessage(threadID, message);
						broadcastMessage(threadID, message);
					}
			} else if ((SIXmppMessage.ContentType.TYPE_LIVE_OP == message.contentType) || (SIXmppMessage.ContentType.TYPE_LIVE_67 == message.contentType)) {
					handleNuSync(map);
			} else if (message.from.equals(UserSession.getInstance().getUsername())) { // 本人发的消息
					boolean shouldHandleMessage = true;
					if (SIXmppMessage.ContentType.TYPE_179 == message.contentType) {
						ConfStatusMessage statusMessage = (ConfStatusMessage) ConfMessageParser.parse(message);
						if (SIXmppMessage.CallStatus_conf_Accept.equals(statusMessage.callStatus)) {
							shouldHandleMessage = false;
						}
					}
					if(shouldHandleMessage) {
						addMessage(threadID, message);
					}
			} else if (SIXmppMessage.ContentType.TYPE_FRIENDCIRCLE_NOTI == message.contentType) {

					if (!TextValidator.isValid(message.textContent)) {
						NotiDispatcher.dispatch(handlePostMessage(message));
					}

			}else if (SIXmppMessage.ContentType.TYPE_TEAM == message.contentType) {
				handleSystemMessage(message,map);

			}else if (SIXmppMessage.ContentType.TYPE_ORDER_APP== message.contentType) {
				// This and the next few types only trigger refresh or init calls; nothing is
				// stored in a thread and no notification is raised.
				AppListRefresher.refresh();
				AppCenterUtils.reload();

			}else if (SIXmppMessage.ContentType.TYPE_CHANGE_ENTER_CONTACT == message.contentType) {
				EnterContactRefresher.refresh();

			}else if (SIXmppMessage.ContentType.TYPE_CHANGE_SKIN == message.contentType) {
				MyEnterStateHolder.setEnabled(true);

			}else if (SIXmppMessage.ContentType.TYPE_CHANGE_WEBAPP == message.contentType) {
				StartupInitializer.init(true);

			}else if (SIXmppMessage.ContentType.TYPE_CHANGE_IMMOREFUNC == message.contentType) {
				AppCenterRefresher.refresh(true);

			}else if (SIXmppMessage.ContentType.TYPE_CONFERENCE == message.contentType
						|| SIXmppMessage.ContentType.TYPE_CONFMNG == message.contentType) {
			} else if (SIXmppMessage.ContentType.TYPE_REPEAL == message.contentType) {
				// A recall from the other side can only mark the thread's in-memory latest
				// message; see recallMessageById.
				recallMessageById(threadID, message.id);
			} else if (SIXmppMessage.ContentType.TYPE_CONF_LIVE == message.contentType) {
				// These conference types are passed to ConfManager with the parsed map. The
				// TYPE_CONFERENCE and TYPE_CONFMNG branch just above is empty.
				ConfManager.getInstance().handleConfInfoChange(message.id, map);
			} else if (SIXmppMessage.ContentType.TYPE_CONF_66 == message.contentType) {
				ConfManager.getInstance().handleAcceptResult(map);
			} else if (SIXmppMessage.ContentType.TYPE_LOGIN == message.contentType) {
				// Login and logout events may end in a logout dialog or the login-state screen.
				// Each returns without action when the event matches this device's own id or
				// resource.
				handleLoginDevice(map);
			} else if (SIXmppMessage.ContentType.TYPE_LOGOUT == message.contentType) {
				handleLoginNotice(map);
			} else if (SIXmppMessage.ContentType.TYPE_VIDEO_CONF == message.contentType) {

					// Only opt "0" is stored, and it is announced only when newMsgFlag is "1".
					// handleConfOpt runs for every opt value.
					if("0".equals(map.get("opt"))) {
						addMessage(threadID, message);
						if("1".equals(message.newMsgFlag)) {
							broadcastMessage(threadID, message);
						}
					}
					ConfManager.getInstance().handleConfOpt(map);
			} else if (SIXmppMessage.ContentType.TYPE_CONF_64 == message.contentType) {
				ConfManager.getInstance().handleTalkingMem(map);
			} else if (SIXmppMessage.ContentType.TYPE_70 == message.contentType) {
				// rType "1" reports logs and "2" uploads them; any other value is ignored.
				String dType = map.get("rType");
				if ("1".equals(dType)) {
					StatisticsUtil.reportLogs(map);
				} else if ("2".equals(dType)) {
					StatisticsUtil.uploadLogs(MyApplication.getInstance(), map);
				}
			} else if (SIXmppMessage.ContentType.TYPE_71 == message.contentType) {
				ConfManager.getInstance().handleReRegister(map);
			} else if (SIXmppMessage.ContentType.TYPE_175 == message.contentType) {
				ConfManager.getInstance().onConfSignal(message.deTextContent);
			} else if (SIXmppMessage.ContentType.TYPE_178 == message.contentType) {
				ConfManager.getInstance().handleIncomingConfInvite(ConfMessageParser.parse(message));
			} else if (SIXmppMessage.ContentType.TYPE_41 == message.contentType) {
				handlePwdChange(map);
			} else {
					// Fallback for the remaining types. A popup message shows its popup first and
					// is then still stored below like any other message.
					if (SIXmppMessage.ContentType.TYPE_POPUP == message.contentType) {
						ConferencePopup conferencePopup = (ConferencePopup)ConfMessageParser.parse(message);
						conferencePopup.showPopup();
					}
					// Decides whether to store and announce. A TYPE_179 accept status is neither
					// stored nor announced, while other TYPE_179 statuses are both. A SIP call
					// with newMsgFlag "0" or a TYPE_180 with NewMsgFlag_N is stored silently, and
					// everything else is stored and announced. Example: a TYPE_SIP_CALL with
					// newMsgFlag "1" ends with add = true and notify = true.
					boolean notify = false;
					boolean add = true;
					if (SIXmppMessage.ContentType.TYPE_179 == message.contentType) {
						ConfStatusMessage statusMessage = (ConfStatusMessage) ConfMessageParser.parse(message);
						if (SIXmppMessage.CallStatus_conf_Accept.equals(statusMessage.callStatus)) {
							add = false;
						} else {
							notify = true;
						}
					// 电话
					} else if (!(SIXmppMessage.ContentType.TYPE_SIP_CALL == message.contentType
							&& "0".equals(message.newMsgFlag))
							&& !(SIXmppMessage.ContentType.TYPE_180 == message.contentType
							&& SIXmppMessage.NewMsgFlag_N.equals(message.newMsgFlag))) {
						notify = true;
					}
					if (add) {
						addMessage(threadID, message);
					}
					if (notify) {
						broadcastMessage(threadID, message);
					}

			}


	    //离线消息读取结束后调用
		handleLastOffline(message);
			}

			// Called when messages of a thread are viewed. It refreshes that thread's
			// notification, notifies data listeners with a blank event id and sends the
			// new-message local broadcast.
			@Override
			public void viewMessage(String threadID, ArrayList<SIXmppMessage> messages) {
				MessageNotifier.getInstance().refreshNotification(threadID);
				notifyDataChanged();
				Intent intent = new Intent("ONCON_IM_RECVNEWMSG");
				AppHelper.sendLocalBroadcast(MyApplication.getInstance(), intent);
			}
		};

		ImManager.getInstance().getMessageService().addReceivedMessageListener(receiveListener);
		
		// Send-status callbacks for outgoing messages, so the thread id is taken from the
		// message's recipient.
		sendListener = new SIXmppSendMessageListener() { // 消息发送结果监听器
			@Override
			public void statusChanged(SIXmppMessage message, String oldStatus, String newStatus) {
				String threadID = message.to;
				// Recall status is handled before the thread check, so the progress dialog opened
				// by repealMessage2 is hidden here.
				if (SIXmppMessage.ContentType.TYPE_REPEAL == message.contentType) {
					recallMessage(message);
					return;
				}
				// Unknown threads are ignored. Only loaded threads have their in-memory list
				// updated, and no listener is notified by this callback.
				if (!threadMap.containsKey(threadID)) {
					return;
				}
				
				ChatKind ChatKind = threadMap.get(threadID);
				List<SIXmppMessage> messages = ChatKind.getMessages();
				// Replaces the first entry with the same id by the new message object. Entries
				// without an id are skipped, and if no id matches, the list is unchanged.
				for (int i = 0; i < messages.size(); i++) {
					SIXmppMessage msg = messages.get(i);
					if (msg != null && msg.id != null && msg.id.equals(message.id)) {
						messages.set(i, message);
						break;
					}
				}
			}

			@Override
			public void statusChanged(List<SIXmppMessage> messages) {
				
				if (messages != null && messages.size() > 0) {
					SIXmppMessage message = messages.get(messages.size() - 1);
					String threadID = message.to;
					if (!threadMap.containsKey(threadID)) {
						return;
					}
					
					ChatKind ChatKind = threadMap.get(threadID);
					List<SIXmppMessage> oldMsgs = ChatKind.getMessages();
					if (oldMsgs == null || oldMsgs.size() <= 0) {
						return;
					}
					
					SIXmppMessage msg = oldMsgs.get(oldMsgs.size() - 1);
					if (message.id.equals(msg.id)) {
						if ((SIXmppMessage.SendStatus.STATUS_DRAFT.ordinal() == msg.status.ordinal()
								|| SIXmppMessage.SendStatus.STATUS_ERROR.ordinal() == msg.status.ordinal()) 
								&& message.status.ordinal() != msg.status.ordinal()) {
							
							msg.status = message.status;
			
							notifyDataChanged();
						}
					}
				}	
			}
		};
		
		ImManager.getInstance().getMessageService().addSendMessageListener(sendListener);
		
		groupListener = new SIXmppGroupManagerListener() {	
			// Promotion to owner adds the id to owners and removes it from plain members; demotion
			// to member does the reverse. Other role types change nothing.
			@Override
			public void updRoleType(String groupId, String OnconId, SIXmppGroupInfo.RoleType roleType) {
				GroupEntity groupInfo = getGroupInfo(groupId);
				if (groupInfo == null) {
					return;
				}
				if (SIXmppGroupInfo.RoleType.TYPE_OWNER.ordinal() == roleType.ordinal()) {
					if (!groupInfo.isOwner(OnconId)) {
						groupInfo.addOwner(OnconId);
					}
					
					groupInfo.removeMemberOnly(OnconId);
					
				} else if (SIXmppGroupInfo.RoleType.TYPE_MEMBER.ordinal() == roleType.ordinal()) {
					if (!groupInfo.members.contains(OnconId)) {
						groupInfo.addMemberOnly(OnconId);
					}
					
					groupInfo.removeOwner(OnconId);
				}
			}
			@Override
			public void updGroupName(String groupId, String groupName) {
				GroupEntity groupInfo = getGroupInfo(groupId);
				if (groupInfo != null) {
					groupInfo.name = groupName;
				}	
			}	
			@Override
			public void removeMember(String groupId, String OnconId) {
				GroupEntity groupInfo = getGroupInfo(groupId);
				if (groupInfo != null) {
					groupInfo.removeMember(OnconId);
				}
			}
	
			@Override
			public void queryMember(String groupId) {
				SIXmppGroupInfo groupInfo = historyManager.getGroupById(groupId);
				if (groupInfo == null) {
					return;
				}
				
				GroupEntity groupInfo2 = getGroupInfo(groupId);
				if (groupInfo2 != null) {
					synchronized (groupInfo2) {
						groupInfo2.owners.clear();
						groupInfo2.owners.addAll(groupInfo.owners);
						groupInfo2.ownersO.clear();
						groupInfo2.ownersO.addAll(groupInfo.ownersO);
						groupInfo2.members.clear();
						groupInfo2.members.addAll(groupInfo.members);
						groupInfo2.membersO.clear();
						groupInfo2.membersO.addAll(groupInfo.membersO);
						groupInfo2.thdappid = groupInfo.thdappid;
						groupInfo2.thdroomid = groupInfo.thdroomid;
						groupInfo2.dep_id = groupInfo.dep_id;
						groupInfo2.wspace_url = groupInfo.wspace_url;
						groupInfo2.mspace_url = groupInfo.mspace_url;
						groupInfo2.wspaceUrl = groupInfo.wspaceUrl;
						groupInfo2.mspaceUrl = groupInfo.mspaceUrl;
						groupInfo2.name = groupInfo.name;
						groupInfo2.roomtype = groupInfo.roomtype;
						groupInfo2.biztype=groupInfo.biztype;
						groupInfo2.bizcode=groupInfo.bizcode;
						groupInfo2.enterCode = groupInfo.enterCode;
					}
				}
			}
	
			@Override
			public void queryAllGroups() {
				getGroupManager().showCreateGroupPopup();
			}
	
			@Override
			public void leaveGroup(String groupId, String groupName) {
				SIXmppGroupInfo groupInfo = getGroupInfo(groupId);
				if (groupInfo != null && TextUtils.isEmpty(groupName)) {
					groupName = groupInfo.name;
				}
				removeGroup(groupId);
				removeThread(groupId);
				MessageNotifier.getInstance().clearThreadUnread(groupId);
			}
	
			@Override
			public void joinNewGroup(SIXmppGroupInfo groupInfo) {
				addGroup(new GroupEntity(groupInfo));
				changeThreadType(groupInfo.groupid, ChatType.P2P, ChatType.GROUP);
			}
	
			@Override
			public void joinMember(String groupId, ArrayList<String> onconids) {
				SIXmppGroupInfo groupInfo = getGroupInfo(groupId);
				if (groupInfo != null && onconids != null && onconids.size() > 0) {
					for (String OnconId : onconids) {
						groupInfo.addMember(OnconId);
					}
					
				}
			}
		};
		
		ImManager.getInstance().getGroupService().addGroupManagerListener(groupListener);

		
		intercomListener = new SIXmppIntercomManageListener() {
			
			@Override
			public void updIntercomMems(SIXmppThreadInfo groupInfo) {
				ChatKind ChatKind = threadMap.get(groupInfo.username);
				if (ChatKind == null) {
					ChatKind = new ChatKind(groupInfo.username, groupInfo.nickname, new ArrayList<SIXmppMessage>(), groupInfo.type == SIXmppThreadInfo.Type.P2P ? ChatType.P2P : ChatType.GROUP);
					addThreadData(groupInfo.username, ChatKind);
				}
				
				if (ChatType.P2P == ChatKind.getChatType()) {
					ChatKind.setNickname(userManager.getContactName(groupInfo.username));
				} else {
					ChatKind.setNickname(getGroupInfo(ChatKind.getId()) != null ? getGroupInfo(ChatKind.getId()).getDisplayName() : "");
				}
				ChatKind.setIntercomCount(groupInfo.intercomCount);
				ChatKind.getIntercomMembers().clear();
				ChatKind.getIntercomMembers().addAll(groupInfo.intercomMembers);
				
				
				if(CallManager.getInstance().getCurrentCall()!=null) {
					String number;
					// The remote party is the From address for incoming calls and the To address
					// otherwise; the direction is compared through toString().
					if(Call.Dir.Incoming.toString().equals(CallManager.getInstance().getCurrentCall().getCallLog().getDir().toString())) {
						number = CallManager.getInstance().getCurrentCall().getCallLog().getFromAddress().getUsername();
					} else {
						number = CallManager.getInstance().getCurrentCall().getCallLog().getToAddress().getUsername();
					}
					if(number.startsWith("1*")) {
						if(number.indexOf(groupInfo.username)>=0) {
							Intent intent = new Intent(MyApplication.getInstance(), IMIntercomActivity.class);
							intent.putExtra("number", ChatKind.getId());
							intent.putExtra("name", ChatKind.getName());
							intent.putExtra("type", "INTERCOM");
							intent.putExtra("numType", ChatKind.getChatType().toString());
							getKeyValueStore().showNotification(ChatKind.getName(), MyApplication.getInstance().getString(R.string.im_intercom_incall,ChatKind.getIntercomCount()+""), 1002, intent);
						}
					} 
				} 
			}
			
			@Override
			public void newIntercom(SIXmppThreadInfo groupInfo, SIXmppMessage message) {
				addMessage(groupInfo.username, message);
				ChatKind ChatKind = threadMap.get(groupInfo.username);
				
				if (ChatType.P2P == ChatKind.getChatType()) {
					ChatKind.setNickname(userManager.getContactName(groupInfo.username));
				} else {
					ChatKind.setNickname(getGroupInfo(ChatKind.getId()) != null ? getGroupInfo(ChatKind.getId()).getDisplayName() : "");
				}
				ChatKind.setIntercomCount(groupInfo.intercomCount);
				ChatKind.getIntercomMembers().clear();
				ChatKind.getIntercomMembers().addAll(groupInfo.intercomMembers);
				
				if(CallManager.getInstance().getCurrentCall()!= null){
					String number;
					if(Call.Dir.Incoming.toString().equals(CallManager.getInstance().getCurrentCall().getCallLog().getDir().toString())) {
						number = CallManager.getInstance().getCurrentCall().getCallLog().getFromAddress().getUsername();
					} else {
						number = CallManager.getInstance().getCurrentCall().getCallLog().getToAddress().getUsername();
					}
					if(number.startsWith("1*")) {
						if(number.indexOf(groupInfo.username)>=0) {
							Intent intent = new Intent(MyApplication.getInstance(), IMIntercomActivity.class);
							intent.putExtra("number", ChatKind.getId());
							intent.putExtra("name", ChatKind.getName());
							intent.putExtra("type", "INTERCOM");
							intent.putExtra("numType", ChatKind.getChatType().toString());
							getKeyValueStore().showNotification(ChatKind.getName(), MyApplication.getInstance().getString(R.string.im_intercom_incall,ChatKind.getIntercomCount()+""), 1002, intent);
						} else {
							MessageNotifier.getInstance().onMessageReceived(ChatKind.getId(), message, isGroupThread(ChatKind.getId()));
						} 	
					} else {
						MessageNotifier.getInstance().onMessageReceived(ChatKind.getId(), message, isGroupThread(ChatKind.getId()));
					}
				} else {
					MessageNotifier.getInstance().onMessageReceived(ChatKind.getId(), message, isGroupThread(ChatKind.getId()));
				}
			}
			
			@Override
			public void initIntercom(List<SIXmppThreadInfo> groupInfos) {
				for (SIXmppThreadInfo groupInfo : groupInfos) {
					ChatKind ChatKind = threadMap.get(groupInfo.username);
					if (ChatKind == null) {
						ChatKind = new ChatKind(groupInfo.username, groupInfo.nickname, new ArrayList<SIXmppMessage>(), groupInfo.type == SIXmppThreadInfo.Type.P2P ? ChatType.P2P : ChatType.GROUP);
						addThreadData(groupInfo.username, ChatKind);
					}
					
					if (ChatType.P2P == ChatKind.getChatType()) {
						ChatKind.setNickname(userManager.getContactName(groupInfo.username));
					} else {
						ChatKind.setNickname(getGroupInfo(ChatKind.getId()) != null ? getGroupInfo(ChatKind.getId()).getDisplayName() : "");
					}
					ChatKind.setIntercomCount(groupInfo.intercomCount);
					ChatKind.getIntercomMembers().clear();
					ChatKind.getIntercomMembers().addAll(groupInfo.intercomMembers);
				}
				
			}
			
			@Override
			public void destoryIntercom(SIXmppThreadInfo groupInfo) {
				try {
					List<String> onconids = new ArrayList<String>();
					onconids.addAll(threadMap.keySet());
					for (int i=0;i<onconids.size();i++) {
						String onconid = onconids.get(i);
						if (onconid.equalsIgnoreCase(groupInfo.username)) {
							ChatKind ChatKind = threadMap.get(onconid);
							ChatKind.setIntercomCount(0);
							ChatKind.getIntercomMembers().clear();
							getKeyValueStore().cancelNotification(1002);
							return;
						}
					}
				} catch (Exception e) {
				}
			}
		};
		ImManager.getInstance().getMessageService().addIntercomManageListener(intercomListener);
		
		luckyPacketListener = new SIXmppLuckyPacketListener() {			
			@Override
			public void luckyPacketMessageSend(LuckyPackeSendMessage message) {
				
			}
			
			@Override
			public void luckyPacketMessageOvertime(LuckyPackeOvertimeMessage message) {
				if (System.currentTimeMillis() > TimeUtils.getTimeMillis(message.expire_time)) {
					Coupon coupon = new Coupon();
					coupon.couponId = message.couponid;
					coupon.sender = message.coupon_sender;
					coupon.type = message.coupon_type;
					getLuckyPacketManager().handleOvertime(coupon);
				}
				
			}
			
			@Override
			public void luckyPacketMessageEnterAccount(LuckyPackeEnterAccountMessage message) {
				
			}
			
			@Override
			public void luckyPacketMessageDisburse(LuckyPackeDisburseMessage message) {
				if (StringUtil2.nonNull(UserSession.getInstance().getUsername()).equals(message.coupon_payto)) {
					Coupon coupon = new Coupon();
					coupon.couponId = message.couponid;
					coupon.sender = message.coupon_sender;
					coupon.type = message.coupon_type;
					getLuckyPacketManager().handleDisburse(coupon);
				}
				
			}
		};
		ListenerManager.getInstance().addLuckyPacketListener(luckyPacketListener);
		enterContactsListener = new EnterContactsListener() {//添加入离企监听器

			// Triggers a full contact refresh whatever value isEnter has.
			@Override
			public void onEnterContactsSync(boolean isEnter) {
				Log.debug("ImData", "synEnterContactsListener.syncEnterContacts");
				userManager.refreshContacts();
			}
		};
		// Registered under the same key that release() uses to unregister it.
		MyApplication.getInstance().registerListener("LISTENER_SYNC_ENTER_CONTACTS", enterContactsListener);

		// Paired with ImLifecycle.stop() in release().
		ImLifecycle.start();

		// 会议列表变更时为群组补建会话
		groupEventListener = new ConfListener() {
			// A conference with a non-empty id, no thread and a known group gets an empty GROUP
			// thread named after the group's display name. addThreadData notifies listeners once
			// for each thread created. The other conference callbacks do nothing.
			@Override
			public void onConfListChanged(List<ConfInfo> confList) {
				if (confList == null) {
					return;
				}
				for (ConfInfo conf : confList) {
					if (TextUtils.isEmpty(conf.confId)) {
						continue;
					}
					String id = conf.confId;
					ChatKind ChatKind = getThreadMap().get(id);
					if (ChatKind != null) {
						continue;
					}
					GroupEntity groupInfo = ImData.getInstance().getGroupInfo(id);
					if (groupInfo != null) {
						String nickname = StringUtil2.nonNull(groupInfo.getDisplayName());
						ChatKind = new ChatKind(id, nickname, new ArrayList<SIXmppMessage>(), ChatType.GROUP);
						ImData.getInstance().addThreadData(id, ChatKind);
					}
				}
			}

			@Override
			public void onConfMembersChanged(String confId, String members, List<ConfMember> memberList) {

			}

			@Override
			public void onConfStatusChanged(String confId, String status) {

			}

			@Override
			public void onConfRemoved(String confId) {

			}

			@Override
			public void onConfEnded(String confId) {

			}

			@Override
			public void onConfUpdated(ConfInfo conf) {

			}
		};
		ConfManager.addConfListener(groupEventListener);

		Log.debug("ImData", "ImData() end");
	}

	@SuppressWarnings("unchecked")
	private List<ThreadDataListener> getThreadDataListeners() {
		if (threadDataListeners == null) {
			synchronized (lock) {
				if (threadDataListeners == null) {
					threadDataListeners = new ArrayList<ThreadDataListener>();
				}
			}
		}
		return threadDataListeners;
	}

	@SuppressWarnings("unchecked")
	private List<NewMessageListener> getNewMessageListeners() {
		if (newMessageListeners == null) {
			synchronized (lock) {
				if (newMessageListeners == null) {
					newMessageListeners = new ArrayList<NewMessageListener>();
				}
			}
		}
		return newMessageListeners;
	}

	private BottomBarHelper getKeyValueStore() {
		if (keyValueStore == null) {
			synchronized (lock) {
				if (keyValueStore == null) {
					keyValueStore = new BottomBarHelper(MyApplication.getInstance());
				}
			}
		}
		return keyValueStore;
	}
	
	/**
	 * Runs synchronized on the instance in this order: groups, P2P records, do-not-disturb
	 * entries, threads, public accounts, then a background thread for latest messages. A null
	 * thread query returns early and skips both the public-account load and the background thread.
	 */
	private synchronized void loadFromDatabase() {
		// 加载群组信息
		ArrayList<SIXmppGroupInfo> groupInfos = IMDataDB.getInstance().group_queryAll();
		if (groupInfos != null) {
			for (SIXmppGroupInfo si : groupInfos) {
				GroupEntity groupInfo = new GroupEntity(si);
				groupMap.put(groupInfo.getGroupId(), groupInfo);
			}
			
		}
	

		// 加载P2P信息
		ArrayList<SIXmppP2PInfo> p2pInfos = IMDataDB.getInstance().p2p_query_all();
		if (p2pInfos != null) {
			for (SIXmppP2PInfo p2pInfo : p2pInfos) {
				p2pMap.put(p2pInfo.onconid, p2pInfo);
			}
		}
		
		// Refilled from ChatSettingManager.findChatNodisturb(); syncNodisturb later queries first
		// and then compares key sets.
		nodisturbMap.clear();
		nodisturbMap.putAll(ChatSettingManager.getInstance().findChatNodisturb());
		//加载消息列表
			ArrayList<SIXmppThreadInfo> allThreads = IMDataDB.getInstance().queryAllThreads();
			ChatType chatType;
			if (allThreads == null) {
				return;
			}

			// Any thread type other than P2P or BATCH is treated as GROUP.
			for (SIXmppThreadInfo threadInfo : allThreads) {
				if(threadInfo.type == SIXmppThreadInfo.Type.P2P) {
					chatType =  ChatType.P2P;
				} else if(threadInfo.type == SIXmppThreadInfo.Type.BATCH) {
					chatType = ChatType.BATCH;
				} else {
					chatType = ChatType.GROUP;
				}
			

				// An existing ChatKind keeps its message list; only its nickname, unread count and
				// @ flag are overwritten from the database.
				ChatKind thread = threadMap.get(threadInfo.username);
				if (thread == null) {
					thread = new ChatKind(threadInfo.username, threadInfo.nickname, new ArrayList<SIXmppMessage>(), chatType);
					//更新数据
					threadMap.put(threadInfo.username, thread);
				} else {
					thread.setNickname(threadInfo.nickname);
				}
			
				thread.newMsgCount.set(threadInfo.newmsgcount);

				if (threadInfo.atStatus == 1) {
					thread.atFlag.set(true);
				} else {
					thread.atFlag.set(false);
				}
			}
			// getGroupManager() creates the GroupManagePresenter here on first use.
			for(GroupType data: getGroupManager().getGroupTypes()) {
				publicAccountMap.put(data.id, data);
			}
		/** 后台加载各会话的最后一条消息 */
		new Thread() {
			// Works on a snapshot of threadMap, so threads added or removed meanwhile do not
			// disturb the loop. A latest message still marked draft is switched to error both in
			// memory and in the database before being appended. Threads with no stored message
			// stay empty.
			@Override
			public void run() {
				Map<String, ChatKind> threads = new HashMap<String, ChatKind>();
				threads.putAll(threadMap);
				for (Map.Entry<String, ChatKind> entry: threads.entrySet()) {
					ChatKind threadData = entry.getValue();//消息列表数据ChatKind
					if (threadData != null) {
						String threadID = threadData.getId();
						SIXmppMessage msg = historyManager.getLatestMsgById(threadID);//获取最后一条消息
						if(msg == null) {
							continue;
						}
						if (msg.status == SIXmppMessage.SendStatus.STATUS_DRAFT) {
							msg.status = SIXmppMessage.SendStatus.STATUS_ERROR;
							IMDataDB.getInstance().updateMessageStatusError(threadID, msg.id);
						}
						threadData.addMessage(msg);
					}
				}    
				// Fires once after every thread has been visited, followed by the new-message
				// local broadcast.
				notifyDataChanged();
				Intent intent = new Intent("ONCON_IM_RECVNEWMSG");
				AppHelper.sendLocalBroadcast(MyApplication.getInstance(), intent);

			}
		}.start();

	}
	
	/**
	 * Reads the field without creating the singleton, so it has none of getInstance()'s side
	 * effects.
	 */
	public static boolean hasInstance() {
		return instance != null;
	}

	public static ImData getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new ImData();
				}
			}
		}
		return instance;
	}

	/**
	 * Passes a blank event id to every listener, where notifyDataChangedFor passes a thread id.
	 * The list is copied first so a listener can unregister during its callback, and listener
	 * exceptions are swallowed.
	 */
	private void notifyDataChanged() {
		ArrayList<DataChangeListener> listenerList = new ArrayList<ImData.DataChangeListener>();
		if (dataChangeListeners != null&&dataChangeListeners.size()>0) {
			listenerList.addAll(dataChangeListeners);
			for (DataChangeListener pl : listenerList) {
				Log.info("notifyDataChanged:" + pl);
				if (pl != null) {
					try {
						pl.onDataChanged("");
					} catch (Exception e) {
					}
				}
			}
		}

	}

	/**
	 * 检查登录状态
	 */
	public static void checkLoginState() {
		// Returns without action when the check is disabled, no token is stored, the query fails
		// or returns another data type, or the server's resource equals this device's. Otherwise
		// the current activity shows the login state. The query runs on the calling thread.
		if (ConfigConstants.skipLoginCheck) {
			return;
		}
		if (TextUtils.isEmpty(UserSession.getInstance().getToken())) {
			return;
		}
		ApiClient2 apiClient = new ApiClient2(MyApplication.getInstance());
		ApiResult result = apiClient.queryLoginState();
		if (result != null && result.isSuccess()) {

			if (!(result.getData() instanceof QueryLoginStateData)) {
				return;
			}

			QueryLoginStateData data = (QueryLoginStateData) result.getData();

			try {
				Activity activity = MyApplication.getInstance().activityManager.getCurrentActivity();
				String localResource = AppUser.getResource(MyApplication.getInstance());
				if (localResource.equals(data.res)) {
					return;
				}
				AppHelper.showLoginState(activity, data, false);

			} catch (Exception e) {
				Log.printException(e);
			}

		}
	}

	/**
	 * Normally already set by the constructor; the lazy branch runs only if the field is null.
	 */
	public ContactManager getUserManager() {
		if (userManager == null) {
			synchronized (lock) {
				if (userManager == null) {
					userManager = ContactManager.getInstance(MyApplication.getInstance());
				}
			}
		}
		return userManager;
	}
	
	public ArrayList<SIXmppGroupInfo> getContactGroups() {
		return historyManager.getContactGroup();
	}
	
	public ArrayList<SIXmppGroupInfo> getAllGroups() {
		return historyManager.getAllGroupInfos();
	}

	public ArrayList<SIXmppThreadInfo> getGroupThreads() {
		// Keeps only GROUP threads from the stored thread records, returning an empty list rather
		// than null when there are none.
		ArrayList<SIXmppThreadInfo> threadInfos = historyManager.getUsernames(0, -1);
		ArrayList<SIXmppThreadInfo> groupThreads = new ArrayList<SIXmppThreadInfo>();
		if (threadInfos != null && threadInfos.size() > 0) {
			for (SIXmppThreadInfo threadInfo : threadInfos) {
				if (threadInfo.type == SIXmppThreadInfo.Type.GROUP) {
					groupThreads.add(threadInfo);
				}
			}
		}
		return groupThreads;
	}
	
	/** 获取消息分组 */
	public Map<String, ChatKind> getThreadMap() {
		return threadMap;
	}

	/**
	 * BATCH and P2P threads, and ids with no loaded thread, give false.
	 */
	public boolean isGroupThread(String threadID) {
		ChatKind ChatKind = threadMap.get(threadID);
		if (ChatKind != null && ChatKind.getChatType() == ChatType.GROUP) {
			return true;
		}
		return false;
	}
	
	/**
	 * Both checks look up nodisturbMap with a key built by ChatNodisturb.genKey4Map from the id
	 * and the thread type.
	 */
	public boolean isP2PNoDisturb(String onconid) {
		if (isNodisturb(onconid, SIXmppThreadInfo.Type.P2P)) {
			return true;
		}
		return false;
	}

	public boolean isGroupNoDisturb(String groupId) {
		return isNodisturb(groupId, SIXmppThreadInfo.Type.GROUP);
	}

	public void refresh() {
		notifyDataChanged();
	}

	public SIXmppP2PInfo getP2PInfo(String onconid) {
		// Never returns null. An id missing from both the cache and the database gets an empty
		// SIXmppP2PInfo, which is cached so later calls skip the database.
		SIXmppP2PInfo p2pInfo = p2pMap.get(onconid);
		if (p2pInfo == null) {
			p2pInfo = IMDataDB.getInstance().p2p_query(onconid);
			if (p2pInfo == null || TextUtils.isEmpty(p2pInfo.onconid)) {
				p2pInfo = new SIXmppP2PInfo();
			}
			p2pMap.put(onconid, p2pInfo);
		}
		
		return p2pInfo;
	}
	
	public ArrayList<SIXmppMessage> getImageMessages(String threadId) {
		return historyManager.queryAllImageMsgOfThread(threadId);
	}
	
	public int getTotalMsgCount() {
		// Sums one database count per loaded thread. Any Throwable stops the loop, and the partial
		// sum reached so far is returned.
		int totalCount = 0;
		try {
			List<ChatKind> threads = new ArrayList<ChatKind>();
			threads.addAll(getThreadMap().values());
			for(ChatKind thread : threads) {
				totalCount += historyManager.queryMsgCount(thread.getId());
			}
		} catch(Throwable e) {
			Log.printException(e);
		}
		
		return totalCount;
	}
	
	
	public ArrayList<SIXmppMessage> getUnreadLuckyPackets(String threadId) {
		return historyManager.queryAllUnreadLuckyPacketMsgOfThread(threadId);
	}
	
	public void removeGroup(String groupID) {
		groupMap.remove(groupID);
	}

	public void clearGroups() {
		groupMap.clear();
	}
	
	public GroupEntity getGroupInfo(String groupID) {
		// Returns null for ids unknown to both the cache and the database. On a database hit, a
		// new GroupEntity receives a fixed set of fields. The member and owner lists are assigned
		// by reference, so the cached entity shares those list objects with the database result.
		GroupEntity groupInfo = groupMap.get(groupID);
		if (groupInfo == null) {
			SIXmppGroupInfo group = historyManager.getGroupById(groupID);
			if (group == null || TextUtils.isEmpty(group.groupid)) {
				return null;
			}
			groupInfo = new GroupEntity();
			groupInfo.groupid = group.groupid;
			groupInfo.members = group.members;
			groupInfo.membersO = group.membersO;
			groupInfo.name = group.name;
			groupInfo.owners = group.owners;
			groupInfo.ownersO = group.ownersO;
			groupInfo.save = group.save;
			groupInfo.top = group.top;
			groupInfo.thdappid = group.thdappid;
			groupInfo.thdroomid = group.thdroomid;
			groupInfo.roomtype = group.roomtype;
			groupInfo.enterCode = group.enterCode;
			groupInfo.biztype = group.biztype;
			groupInfo.bizcode = group.bizcode;
			groupMap.put(groupID, groupInfo);
		}
		
		return groupInfo;
	}

	public void addGroup(GroupEntity groupInfo) {
		// An incoming record without a name takes the cached entity's name, so the name survives
		// an update that lacks one. In every case, the new object then replaces the cached one.
		if (TextUtils.isEmpty(groupInfo.getGroupName()) && groupMap.containsKey(groupInfo.getGroupId())) {
			GroupEntity oldGroupInfo = groupMap.get(groupInfo.getGroupId());
			if (oldGroupInfo != null) {
				groupInfo.name = oldGroupInfo.getGroupName();
			}
		}
		groupMap.put(groupInfo.getGroupId(), groupInfo);
	}

	/**
	 * Checks only the database, not groupMap, so a group present in the cache but absent from
	 * storage gives false.
	 */
	public boolean isGroupExists(String groupID) {
		SIXmppGroupInfo group = historyManager.getGroupById(groupID);
		return group != null && !TextUtils.isEmpty(group.groupid);
	}
	
	/**
	 * Case-insensitive substring match on cached group names. Example: keyword "Dev" matches a
	 * group named "my devs", while a group with an empty name never matches. The keyword must be
	 * non-null.
	 */
	public ArrayList<GroupEntity> searchGroups(String keyword) {
		ArrayList<GroupEntity> resultList = new ArrayList<GroupEntity>();
		Collection<GroupEntity> groups = groupMap.values();
		for (GroupEntity groupInfo : groups) {
			if (!TextUtils.isEmpty(groupInfo.name) && groupInfo.name.toLowerCase().indexOf(keyword.toLowerCase()) >= 0) {
				resultList.add(groupInfo);
			}
		}
		
		return resultList;
	}
	
	public SIXmppMessage getMessageById(String threadID, String messageID) {
		return historyManager.getMessageById(threadID, messageID);
	}

	public SIXmppMessage getLatestMessage(String threadID) {
		return historyManager.getLatestMsgById(threadID);
	}

	public int getMsgCount(String threadID) {
		return historyManager.getMsgCount(threadID);
	}
	
	/**
	 * Passes a fixed limit of 100000 messages instead of paging.
	 */
	public ArrayList<SIXmppMessage> getThreadMessages(String onconid) {
		return IMDataDB.getInstance().queryAllMessageOfThread(onconid, 100000);
	}

	/**聊天记录分页获取*/
	public ArrayList<SIXmppMessage> getMessagesByLimit(String threadID,
			int offset, int limit, String orderBy) {

		return historyManager.getMsgByLimit(threadID, offset, limit, orderBy);
		
	}
	
	/**
	 * Returns null for an empty id without querying ConfManager.
	 */
	public ConfInfo getChatExtra(String threadId) {
		if (TextUtils.isEmpty(threadId)) {
			return null;
		}
		return ConfManager.getInstance().findConf(threadId);
	}
	
	//更新群聊会议的指示语
	private void handleChatExtra(String threadID, SIXmppMessage message) {
		// Only TYPE_176 messages are handled. Their parsed extra info is attached to the loaded
		// thread, then deleteMessage passes the message to the ChatMessageListeners. Other types
		// are untouched.
		if (SIXmppMessage.ContentType.TYPE_176 == message.contentType) {
			ChatExtraInfo extInfo = ExtraInfoParser.parse(threadID, message);
			if (extInfo != null) {
				ChatKind ChatKind = getThreadMap().get(threadID);
				if (ChatKind != null) {
					ChatKind.extInfo = extInfo;
				}
			}
			deleteMessage(threadID, message);
		}
	}

	/**
	 * Does not touch storage. It hands the message to every ChatMessageListener over a copied
	 * list, logging and skipping any listener that throws.
	 */
	public void deleteMessage(String threadID, SIXmppMessage message) {
		
		List<ChatMessageListener> messageListeners = new ArrayList<ImData.ChatMessageListener>();
		messageListeners.addAll(getMessageListeners());
		for(ChatMessageListener listener : messageListeners) {
			try {
				listener.onChatMessage(threadID, message);
			} catch(Throwable t) {
				Log.printException(t);
			}
		} 
	}
	
	/**
	 * Deletes one stored message and notifies listeners for that thread; the in-memory message
	 * list is not changed here.
	 */
	public void deleteMessageById(String username, String messageId) {
		
		historyManager.deleteMessageById(username, messageId);
		
		notifyDataChangedFor(username);
	}

	/**
	 * The three string arrays are read in parallel by index, so values and empty descriptions must
	 * have at least as many entries as labels.
	 */
	public synchronized List<MsgCategory> getMsgCategories() {
		List<MsgCategory> categories = new ArrayList<MsgCategory>();
		String[] labels = MyApplication.getInstance().getResources().getStringArray(R.array.app_im_msg_category_label);
		String[] values = MyApplication.getInstance().getResources().getStringArray(R.array.app_im_msg_category_value);
		String[] emptyDescs = MyApplication.getInstance().getResources().getStringArray(R.array.app_im_msg_category_empty_desc);
		for (int i = 0; i < labels.length; i++) {
			MsgCategory category = new MsgCategory();
			category.label = labels[i];
			category.value = values[i];
			category.emptyDesc = emptyDescs[i];
			categories.add(category);
		}
		return categories;
	}

	/**
	 * Requires a loaded thread that has a latest message. The thread type is converted by ordinal,
	 * which assumes ChatType and SIXmppThreadInfo.Type declare matching constants in the same
	 * order.
	 */
	public void markThreadUnread(String threadID) {
		ChatKind ChatKind = (ChatKind) getThreadMap().get(threadID);
		ChatKind.getLatestMessage().newMsgFlag = "1";
		IMDataDB.getInstance().updateMessageStatusUnReaded(ChatKind.getId(), ChatKind.getLatestMessage(),
				SIXmppThreadInfo.Type.values()[ChatKind.getChatType().ordinal()]);
		MessageNotifier.getInstance().onMessageReceived(threadID, ChatKind.getLatestMessage(), isGroupThread(threadID));
		Intent intent = new Intent("ONCON_IM_RECVNEWMSG");
		AppHelper.sendLocalBroadcast(MyApplication.getInstance(), intent);
	}

	/** 每天最多更新一次短信模板 */
	public void loadSmsTemplate() {
		long lastTime = MyApplication.getInstance().preferences.getSmsInviteTemplateTime();
		// 86400000 ms is 24 hours. A template is fetched when lastTime is zero or negative, or
		// when 24 h or more have passed: a last fetch 25 h ago triggers a request, 23 h ago does
		// not. The timestamp is saved only after a successful fetch, so a failed call retries on
		// the next one.
		if (lastTime <= 0L || System.currentTimeMillis() - lastTime >= 86400000L) {
			ApiResult result = new ApiClient(MyApplication.getInstance())
					.querySmsTemplate(MyApplication.getInstance().preferences.getAccount(), 1);
			if (result != null && result.isSuccess() && result.getData() instanceof SMSTemplateData) {
				SMSTemplateData data = (SMSTemplateData) result.getData();
				// Stored as the template text and link joined by a single space.
				String text = data.text + " " + data.href;
				MyApplication.getInstance().preferences.setSmsInviteTemplate(text);
				MyApplication.getInstance().preferences.setSmsInviteTemplateTime(Long.valueOf(System.currentTimeMillis()));
			}
		}
	}

	/**
	 * Does nothing unless the feature flag is on. After queryChatNodisturb, only the key sets of
	 * the new and cached maps are compared. If any key was added or removed, the cache is replaced
	 * and listeners are notified once.
	 */
	public synchronized void syncNodisturb() {
		if (ConfigConstants.chatNodisturbEnabled) {
			ChatSettingManager.getInstance().queryChatNodisturb(UserSession.getInstance().getUsername(), "");
			boolean changed = false;
			Map<String, ChatNodisturb> serverMap = ChatSettingManager.getInstance().findChatNodisturb();
			for (String key : serverMap.keySet()) {
				if (!nodisturbMap.containsKey(key)) {
					changed = true;
					break;
				}
			}
			if (!changed) {
				for (String key : nodisturbMap.keySet()) {
					if (!serverMap.containsKey(key)) {
						changed = true;
						break;
					}
				}
			}
			if (changed) {
				nodisturbMap.clear();
				nodisturbMap.putAll(serverMap);
				notifyDataChanged();
			}
		}
	}

	/**
	 * Does nothing when the check is disabled or the query fails. On success, the device info is
	 * repackaged into the map keys an incoming login event carries, so both paths go through the
	 * same checks in handleLoginDevice.
	 */
	public void checkLoginDevice() {
		if (ConfigConstants.skipLoginDeviceCheck) {
			return;
		}
		ApiResult result = new ApiClient2(MyApplication.getInstance()).queryLoginDevice();
		if (result != null && result.isSuccess() && result.getData() instanceof LoginDevInfo) {
			LoginDevInfo info = (LoginDevInfo) result.getData();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("username", info.username);
			map.put("res", info.res);
			map.put("devUUID", info.devUUID);
			map.put("devGID", info.devGID);
			map.put("appId", info.appId);
			map.put("optime", info.optime);
			handleLoginDevice(map);
		}
	}

	/**
	 * Repeats the thread loading and background latest-message pass of loadFromDatabase, without
	 * reloading groups, P2P records, do-not-disturb entries or public accounts. Existing threads
	 * keep their message lists.
	 */
	public synchronized void loadThreads() {
		/**  查询所有消息分组 */ 
		ArrayList<SIXmppThreadInfo> allThreads = IMDataDB.getInstance().queryAllThreads();
		ChatType chatType;
		if (allThreads == null) {
			return;
		}

		for (SIXmppThreadInfo threadInfo : allThreads) {
			if(threadInfo.type == SIXmppThreadInfo.Type.P2P) {
				chatType =  ChatType.P2P;
			} else if(threadInfo.type == SIXmppThreadInfo.Type.BATCH) {
				chatType = ChatType.BATCH;
			} else {
				chatType = ChatType.GROUP;
			}
		

			ChatKind thread = threadMap.get(threadInfo.username);
			if (thread == null) {
				thread = new ChatKind(threadInfo.username, threadInfo.nickname, new ArrayList<SIXmppMessage>(), chatType);
				threadMap.put(threadInfo.username, thread);
			} else {
				thread.setNickname(threadInfo.nickname);
			}
		
			thread.newMsgCount.set(threadInfo.newmsgcount);

			if (threadInfo.atStatus == 1) {
				thread.atFlag.set(true);
			} else {
				thread.atFlag.set(false);
			}
		}
		/** 后台加载各会话的最后一条消息 */
	new Thread() {
		// As in loadFromDatabase, a draft latest message becomes error in memory and in the
		// database before being added to its thread.
		@Override
		public void run() {
			Map<String, ChatKind> threads = new HashMap<String, ChatKind>();
			threads.putAll(threadMap);
			for (Map.Entry<String, ChatKind> entry: threads.entrySet()) {
				ChatKind threadData = entry.getValue();//消息列表数据ChatKind
				if (threadData != null) {
					String threadID = threadData.getId();
					SIXmppMessage msg = historyManager.getLatestMsgById(threadID);//获取最后一条消息
					if(msg == null) {
						continue;
					}
					if (msg.status == SIXmppMessage.SendStatus.STATUS_DRAFT) {
						msg.status = SIXmppMessage.SendStatus.STATUS_ERROR;
						IMDataDB.getInstance().updateMessageStatusError(threadID, msg.id);
					}
					threadData.addMessage(msg);
				}
			}    
			notifyDataChanged();
			Intent intent = new Intent("ONCON_IM_RECVNEWMSG");
			AppHelper.sendLocalBroadcast(MyApplication.getInstance(), intent);

		}
	}.start();
	}

	/** 设置群组属性 */
	public boolean changeThreadTypeGroup(final String id, final String key,
										 final String value) {
		// Persists one key/value group attribute in the database and returns its success flag; no
		// cache or listener is updated.
		return IMDataDB.getInstance().groupSetMoreAttributes(id, key, value);
	}

	/**
	 * Empties the map, every stored message and the chat cache. refresh() already calls
	 * notifyDataChanged, so listeners receive the blank event twice.
	 */
	public synchronized void clearAll() {
		threadMap.clear();
		historyManager.deleteAllMessage();
		if (chatCache != null) {
			chatCache.clearAll();
		}
		refresh();
		notifyDataChanged();
	}
	
	/**
	 * Unlike clearAll, messages stay in the database and chatCache is kept; only thread records
	 * and the in-memory map are cleared.
	 */
	public synchronized void clearThreads() {
		threadMap.clear();
		historyManager.deleteAllThreadsExceptMsgs();
		refresh();
		notifyDataChanged();
	}

	/**
	 * Removes from threadMap every thread id returned by the time-based delete, then trims
	 * chatCache by the same time. This method is not synchronized on the instance.
	 */
	public void deleteMessagesByTime(String time) {
		ArrayList<String> threadIDs = historyManager.deleteAllThreadsMessageByTime(time);
		for (int i = 0; i < threadIDs.size(); i++) {
			threadMap.remove(threadIDs.get(i));
		}
		ChatCache cache = chatCache;
		if (cache != null) {
			cache.clearByTime(time);
		}
		refresh();
	}
	
	/**
	 * Keeps the thread entry but empties its stored and in-memory messages and its cache.
	 * Listeners then hear a per-thread change, MessageDeleteListeners get onThreadCleared, and a
	 * general refresh follows. Null or unknown ids are ignored.
	 */
	public synchronized void clearThread(String threadID) {
		if (threadID == null || !threadMap.containsKey(threadID)) {
			return;
		}

		historyManager.deleteAllMessageByUsername(threadID);
		threadMap.get(threadID).getMessages().clear();
		if (chatCache != null) {
			chatCache.clearThread(threadID);
		}
		notifyDataChangedFor(threadID);
		try {
            // Iterates the live list; an exception from one listener stops the remaining ones and
            // is ignored.
            if (messageDeleteListeners != null && messageDeleteListeners.size() > 0) {
                for (MessageDeleteListener pl : messageDeleteListeners) {
                    pl.onThreadCleared(threadID);
                }
            }
		} catch (Exception e) {
			// ignore
		}
		refresh();
	}
	
	/**
	 * Unlike clearThread, the thread entry itself is removed along with its stored messages and
	 * cache.
	 */
	public synchronized void removeThread(String threadID) {
		if (threadID == null || !threadMap.containsKey(threadID)) {
			return;
		}
		
		threadMap.remove(threadID);
		historyManager.deleteAllMessageByUsername(threadID);
		if (chatCache != null) {
			chatCache.removeThread(threadID);
		}
		refresh();
	}

	/**
	 * Writes the group to the database only; groupMap is not updated here, so the cached copy
	 * changes only through addGroup or queryMember.
	 */
	public void saveGroup(GroupEntity groupInfo) {
		if (groupInfo == null) {
			return;
		}
	
		historyManager.insertGroupInfo(groupInfo);	
		
	}
	
	/**
	 * Adds the thread and notifies listeners, but only if no thread with that id exists yet.
	 */
	public void addThreadData(String threadID, ChatKind ChatKind) {
		putThread(threadID, ChatKind, true);
	}
	
	/**
	 * The first writer wins: an existing id is never replaced. Null or empty ids and a null
	 * ChatKind are ignored. force decides whether listeners hear about the new thread; the
	 * internal callers pass false because addMessage or updateThreadMessages notify afterwards.
	 */
	public void putThread(String threadID, ChatKind ChatKind, boolean force) {
		Log.debug("ImData", "addThreadData:" + StringUtil2.nonNull(threadID));
		if (threadID == null || threadID.equals("") || ChatKind == null) {
			return;
		}
		
		if (threadMap.containsKey(threadID)) {
			return;
		}
		threadMap.put(threadID, ChatKind);
		if (force) {
			notifyDataChangedFor(threadID);
		}
		
	}

    /**
     * Deletes the stored message whose id is passed as top. It then rebuilds the in-memory list
     * from the newest remaining stored message, or leaves it empty, and clears the thread's cache.
     * Finally it notifies data listeners and MessageDeleteListeners with that message id.
     */
    public synchronized void setThreadTop(String threadID, String top) {
         if(threadID == null || !threadMap.containsKey(threadID)) {
             return;
         }

         historyManager.deleteMessageById(threadID, top);
         threadMap.get(threadID).getMessages().clear();
         SIXmppMessage message =  getLatestMessage(threadID);
         if(message != null) {
             threadMap.get(threadID).getMessages().add(message);
         }
         if(chatCache != null) {
             chatCache.clearThread(threadID);
         }

         notifyDataChangedFor(threadID);
         try {
             if (messageDeleteListeners != null && messageDeleteListeners.size() > 0) {
                 for (MessageDeleteListener pl : messageDeleteListeners) {
                     pl.onMessageDeleted(threadID,top);
                 }
             }
         } catch (Exception e) {
             // ignore
         }
         refresh();

    }

	/**
	 * Updates only the cached group or P2P record, not the database. getGroupInfo can return null,
	 * so an unknown group is skipped; getP2PInfo never does, so the P2P branch always notifies.
	 */
	public synchronized void updateTop(String threadID, String top, boolean isGroup) {
		if (isGroup) {
			SIXmppGroupInfo groupInfo = getGroupInfo(threadID);
			if (groupInfo != null) {
				groupInfo.top = top;
				notifyDataChangedFor(threadID);
			}
		} else {
			SIXmppP2PInfo p2pInfo = getP2PInfo(threadID);
			if (p2pInfo != null) {
				p2pInfo.top = top;
				notifyDataChangedFor(threadID);
			}
		}
	}

	/**
	 * Reads only the caches, so a group not yet in groupMap gives false. The flag counts only when
	 * it equals "1", ignoring case, and BATCH threads are never top.
	 */
	public boolean isThreadTop(ChatKind ChatKind) {
		if (ChatType.GROUP.ordinal() == ChatKind.getChatType().ordinal()) {
			SIXmppGroupInfo groupInfo = groupMap.get(ChatKind.getId());
			if (groupInfo != null && "1".equalsIgnoreCase(groupInfo.top)) {
				return true;
			}
		} else if (ChatType.P2P.ordinal() == ChatKind.getChatType().ordinal()) {
			SIXmppP2PInfo p2pInfo = p2pMap.get(ChatKind.getId());
			if (p2pInfo != null && "1".equalsIgnoreCase(p2pInfo.top)) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * For an unknown thread the message is added, which creates the thread and notifies listeners.
	 * For a known thread the entry with the same id is replaced without notification, and a
	 * message with no matching id is not inserted.
	 */
	public synchronized void updateMessage(String threadID, SIXmppMessage message) {
		if (threadID == null || message == null) {
			return;
		}
		if (!threadMap.containsKey(threadID)) {
			addMessage(threadID, message);
			return;
		}
		
		ChatKind ChatKind = threadMap.get(threadID);
		List<SIXmppMessage> messages = ChatKind.getMessages();
		for (int i = 0; i < messages.size(); i++) {
			SIXmppMessage msg = messages.get(i);
			if (msg.id != null && msg.id.equals(message.id)) {
				messages.set(i, message);
				break;
			}
		}
	}
	
	/**
	 * Writes the new text content to the database only; the in-memory copy stays as it was.
	 */
	public void updateMessageBody(String threadID, SIXmppMessage message) {
		
		IMDataDB.getInstance().updateMessageContent(threadID, message.id, message.textContent);
	}
	
	public synchronized void updateThumbnailPath(String threadID, String messageId, String thumbnailPath) {
		historyManager.updateMessageThumbnailPath(threadID, messageId, thumbnailPath);
	}
	
	/**
	 * A null id or negative status is ignored. The value is stored through the history manager and
	 * listeners are notified for the thread; the in-memory @ flag is not changed here.
	 */
	public synchronized void updateAtStatus(String threadID, int atStatus) {
		if (threadID == null || atStatus < 0) {
			return;
		}
		
		historyManager.updateAtStatus(threadID, atStatus);
		
		notifyDataChangedFor(threadID);
	}

	/**
	 * Keys are thread ids. An empty key or a null message ends the whole method at that point, so
	 * later entries are skipped and no notification fires. A new thread defaults to P2P with the
	 * message's nickname and switches to GROUP with a blank nickname when a group record exists.
	 */
	public synchronized void updateThreadMessages(HashMap<String, SIXmppMessage> messages) {
		Set<String> keys = messages.keySet();

		for (String key : keys) {
			if (TextUtils.isEmpty(key)) {
				return;
			}
			SIXmppMessage msg = messages.get(key);
			if (msg == null) {
				return;
			}
			ChatKind threadData = threadMap.get(key);
			if (threadData == null) {
				threadData = new ChatKind(key, StringUtil2.nonNull(msg.nickname), new ArrayList<SIXmppMessage>(), ChatType.P2P);
				if (getGroupInfo(key) != null) {
					threadData.setChatType(ChatType.GROUP);
					threadData.setNickname("");
				}
				
				putThread(key, threadData, false);
			}
			threadData.addMessage(msg);
		}

		notifyDataChanged();
	}

	/**
	 * Changes the type only when the thread's current type equals fromType. Example: a request
	 * from GROUP to P2P is ignored if the thread is already P2P.
	 */
	public synchronized void changeThreadType(String threadID, ChatType fromType, ChatType toType) {
		if (threadMap != null && !TextUtils.isEmpty(threadID)) {
			ChatKind ChatKind = threadMap.get(threadID);
			if (ChatKind != null && fromType == ChatKind.getChatType()) {
				ChatKind.setChatType(toType);
				notifyDataChangedFor(threadID);
			}
		}
	}
	
	/**
	 * Checks once without the lock and again inside it. The new thread is P2P unless the message
	 * type is GROUP or groupMap already holds the id, in which case it becomes GROUP with a blank
	 * nickname.
	 */
	private void addThreadIfAbsent(String threadID, String nickname, SIXmppThreadInfo.Type type) {
		if (!threadMap.containsKey(threadID)) {
			synchronized (threadLock) {
				if (!threadMap.containsKey(threadID)) {
					ChatKind threadData = new ChatKind(threadID, StringUtil2.nonNull(nickname), new ArrayList<SIXmppMessage>(), ChatType.P2P);
					if (type.ordinal() == SIXmppThreadInfo.Type.GROUP.ordinal() || groupMap.containsKey(threadID)) {
						threadData.setChatType(ChatType.GROUP);
						threadData.setNickname("");
					}
					
					putThread(threadID,threadData, false);
		
				}
			}
		}
	}

	/**
	 * A null id or message is ignored. A missing thread is created from the message's nickname and
	 * chat type, the message is appended, and a TYPE_176 message becomes conference extra info.
	 * Listeners are then notified for this thread; nothing is written to the database here.
	 */
	public void addMessage(String threadID, SIXmppMessage message) {
		if (threadID == null || message == null) {
			return;
		}
		addThreadIfAbsent(threadID, message.nickname, message.chatType);
		
		if (threadMap.containsKey(threadID)) {
			threadMap.get(threadID).addMessage(message);
		}
		
		//群聊会议
		handleChatExtra(threadID,message);
		
		// 更新最后一条消息及排序
		notifyDataChangedFor(threadID);
	}


	/**
	 * Checks the stored group, not the cache, against the ids returned by getAllMembers. It gives
	 * false for an unknown group or an empty onconID.
	 */
	public boolean isGroupMember(String groupID, String onconID) {
		SIXmppGroupInfo groupInfo = historyManager.getGroupById(groupID);
				if (groupInfo == null || TextUtils.isEmpty(groupInfo.groupid) || TextUtils.isEmpty(onconID)) {
					return false;
				}
				boolean isGroupMember = false;
				ArrayList<String> allMembers = groupInfo.getAllMembers();
				if (allMembers != null) {
					for (int i = 0; i < allMembers.size(); i++) {
						if (onconID.equals((allMembers.get(i)))) {
							isGroupMember = true;
						}
					}
				}
		return isGroupMember;
	}
	
	/**
	 * Collects @ messages for the current user from group threads within the window computed
	 * below. Groups whose latest message is older than the window start are skipped, and the
	 * result is sorted with TimeComparator.
	 */
	public List<SIXmppMessage> getAtMessages(SIXmppMessage.SourceType atType) {
		List<SIXmppMessage> atMessages = new ArrayList<SIXmppMessage>();
		List<ChatKind> threads = new ArrayList<ChatKind>();
		threads.addAll(threadMap.values());
		String onconid = UserSession.getInstance().getUserId();
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		// The window starts at midnight seven days back. Called on day D at 15:20, the cut-off is
		// 00:00 of day D-7, so almost eight days are covered.
		cal.add(Calendar.DAY_OF_MONTH, -7);
		long timeUtil = cal.getTimeInMillis();
		for (ChatKind thread : threads) {
			if (ChatType.GROUP != thread.getChatType()) {
				continue;
			}
			SIXmppMessage message = thread.getLatestMessage();
			if (message == null || message.time < timeUtil) {
				continue;
			}
			
			List<SIXmppMessage> msgs = IMDataDB.getInstance().queryAtMsgOfThread(thread.getId(), onconid, timeUtil, atType);
			if (msgs != null && msgs.size() > 0) {
				atMessages.addAll(msgs);
			}
		}
		if (atMessages.size() > 0) {
			Collections.sort(atMessages, new TimeComparator(2));
		}
		
		return atMessages;
	}

	public int getMode() {
		return 2;
	}
	
	/**
	 * Requires a BaseActivity in front. It shows a progress dialog, asks the server to recall the
	 * message, and schedules a fallback hide after 2*60*1000 + 30*1000 = 150000 ms. recallMessage
	 * hides the dialog earlier when the recall status arrives.
	 */
	public void repealMessage2(String username, String msgId, boolean isGroup) {
		BaseActivity baseActivity = (BaseActivity) MyApplication.getInstance().activityManager.getCurrentActivity();
		baseActivity.showProgressDialog(R.string.repeal_msg_ing, true);
		ImManager.getInstance().getMessageService().repealMessage(username, msgId, isGroup);
		// new Handler() binds to the calling thread's Looper, so the first call must come from a
		// thread that has one, such as the main thread.
		if (handler == null) {
			handler = new Handler();
		}
		//150秒后关闭提示消息
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Activity activity = MyApplication.getInstance().activityManager.getCurrentActivity();
				if (activity instanceof BaseActivity) {
					BaseActivity baseActivity = (BaseActivity)activity;
					baseActivity.runOnUiThread(new Runnable() {
		                @Override  
		                public void run() {
							BaseActivity baseActivity2 = (BaseActivity) MyApplication.getInstance().activityManager.getCurrentActivity();
							baseActivity2.hideProgressDialog();
		                }
		            });
				}
			}
		}, 2 * 60 * 1000 + 30 * 1000);
	}
	
	/**
	 * Called from the send listener for recall status. It hides the progress dialog on the UI
	 * thread, then marks the thread's latest message as recalled when its id matches.
	 */
	private void recallMessage(SIXmppMessage message) {
		Activity activity = MyApplication.getInstance().activityManager.getCurrentActivity();
		if (activity instanceof BaseActivity) {
			BaseActivity baseActivity = (BaseActivity)activity;
			 baseActivity.runOnUiThread(new Runnable() {
                 @Override  
                 public void run() {
					 BaseActivity baseActivity2 = (BaseActivity) MyApplication.getInstance().activityManager.getCurrentActivity();
					 baseActivity2.hideProgressDialog();
                 }
             });
		}
		
			String childId = message.to;
		ChatKind  childId2=(ChatKind) getThreadMap().get(childId);
		if(childId2.getLatestMessage().id.equals(message.id)){
			childId2.getLatestMessage().contentType = SIXmppMessage.ContentType.TYPE_REPEAL;
		}
		notifyDataChanged();
	}
	public Handler handler;
	/**
	 * Only the in-memory latest message can be marked, so recalling an older message changes no
	 * list item. Listeners, the thread's notification and the local broadcast are refreshed either
	 * way.
	 */
	private void recallMessageById(String to ,String messageId) {
		ChatKind  childId2=(ChatKind) getThreadMap().get(to);
		if(childId2 != null && childId2.getLatestMessage() != null && messageId != null && messageId.equals(childId2.getLatestMessage().id)){
			childId2.getLatestMessage().contentType = SIXmppMessage.ContentType.TYPE_REPEAL;
		}
		notifyDataChanged();
		MessageNotifier.getInstance().refreshNotification(to);
		Intent intent = new Intent("ONCON_IM_RECVNEWMSG");
		AppHelper.sendLocalBroadcast(MyApplication.getInstance(), intent);
		
	}

	/**
	 * optime must be all digits. A change older than this session's login, or one coming from this
	 * device's own resource, is ignored. If the stored login time fails to parse, that check is
	 * skipped and the dialog is still shown.
	 */
	private void handlePwdChange(HashMap<String, String> map) {
		String loginTime = map.get("optime");
		if (TextUtils.isEmpty(loginTime)) {
			return;
		}

		if (!TextUtils.isDigitsOnly(loginTime)) {
			return;
		}

		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
				"yyyyMMddHHmmssSSS", Locale.ENGLISH);
		try {
			Date serverLoginTime = new Date();
			// The digits are read as a millisecond count, while the session login time is parsed
			// in yyyyMMddHHmmssSSS form.
			serverLoginTime.setTime(Long.parseLong(loginTime));
			Date latestLoginTime = mSimpleDateFormat
					.parse(UserSession.getInstance().getLoginTime());
			if (serverLoginTime.before(latestLoginTime)) {
				return;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		String localResource = AppUser.getResource(MyApplication.getInstance());
		String serverResource = map.get("res");
		if (localResource.equals(serverResource)) {
			return;
		}

		Activity activity = MyApplication.getInstance().activityManager.getCurrentActivity();
		QueryLoginStateData data = new QueryLoginStateData();
		data.type = QueryLoginStateData.Type.change_pwd_on_other_terminal;
		AppHelper.showLoginState(activity, data, false);

	}

	/**
	 * The confirm dialog's positive button dismisses it and logs out; any exception, such as
	 * having no current activity, is logged.
	 */
	private void handleLoginDevice(final HashMap<String, String> map) {

		if (TextUtils.isEmpty(UserSession.getInstance().getUsername())) {
			return;
		}

		if (!UserSession.getInstance().getUsername().equals(map.get("username"))) {
			return;
		}

		String UUID = DeviceInfo.getDeviceUuid(MyApplication.getInstance());
		if (!TextUtils.isEmpty(UUID) && UUID.equals(map.get("devUUID"))) {
			return;
		}

		// The checks below pass only for the current user, on another device, with devGID other
		// than "2", and with an optime that parses and is not earlier than this session's login.
		if ("2".equals(map.get("devGID"))) {
			return;
		}

		// This optime is parsed by DateUtil.parseDate with "-" and ":" arguments, unlike
		// handlePwdChange's digits; a null result returns without action.
		Date optime = DateUtil.parseDate(map.get("optime"), "-", ":");

		if (optime == null) {
			return;
		}
		try {
			if (optime.before(new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH)
					.parse(UserSession.getInstance().getLoginTime()))) {
				return;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		try {

			// The dialog is built inside runOnUiThread because the caller may not be on the UI
			// thread.
			final Activity activity = MyApplication.getInstance().activityManager.getCurrentActivity();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ConfirmDialog confirmDialog = new ConfirmDialog(activity);
					confirmDialog.setPositive(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									AppHelper
											.logout(activity, false);
								}
							});
					confirmDialog.show();
				}
			});

		} catch (Exception e) {
			Log.printException(e);
		}
	}

	/**
	 * Shows the login-state screen only for a login no older than this session and from another
	 * resource. The event must also name this app package in acceptAppId and this device's
	 * resource in acceptRes.
	 */
	private void handleLoginNotice(final HashMap<String, String> map) {

		Date loginTime = DateUtil.parseDate(map.get("loginTime"), "-", ":");
		if (loginTime == null) {
			return;
		}

		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
				"yyyyMMddHHmmssSSS", Locale.ENGLISH);
		try {
			Date latestLoginTime = mSimpleDateFormat
					.parse(UserSession.getInstance().getLoginTime());
			if (loginTime.before(latestLoginTime)) {
				return;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		String localResource = AppUser.getResource(MyApplication.getInstance());
		String serverResource = map.get("res");
		if (localResource.equals(serverResource)) {
			return;
		}

		if (MyApplication.getInstance().getPackageName().equals(map.get("acceptAppId"))
				&& AppUser.getResource(MyApplication.getInstance()).equals(map.get("acceptRes"))) {
			Activity activity = MyApplication.getInstance().activityManager.getCurrentActivity();
			QueryLoginStateData data = new QueryLoginStateData();
			data.loginTime = map.get("loginTime");
			data.ip = map.get("ip");
			data.dtype = map.get("dtype");
			AppHelper.showLoginState(activity, data, false);
		}
	}

	private GroupManagePresenter getGroupManager() {
		if (chatDataManager == null) {
			synchronized (lock) {
				if (chatDataManager == null) {
					chatDataManager = new GroupManagePresenter(MyApplication
							.getInstance());
				}
			}
		}
		return chatDataManager;
	}

	@SuppressWarnings("unchecked")
	private List<ChatMessageListener> getMessageListeners() {
		if (messageListeners == null) {
			synchronized (lock) {
				if (messageListeners == null) {
					messageListeners = new ArrayList<ImData.ChatMessageListener>();
				}
			}
		}
		return messageListeners;
	}

	public void addThreadDataListener(ThreadDataListener threadDataListener) {
		getThreadDataListeners().add(threadDataListener);
	}

	public void removeThreadDataListener(ThreadDataListener threadDataListener) {
		getThreadDataListeners().remove(threadDataListener);
	}

	public void addChatMessageListener(ChatMessageListener messageListener) {
		getMessageListeners().add(messageListener);
	}

	public void removeChatMessageListener(ChatMessageListener messageListener) {
		getMessageListeners().remove(messageListener);
	}

	/**
	 * 新增消息列表监听器
	 *
	 * @param messageListener
	 */
	public void addNewMessageListener(NewMessageListener messageListener) {
		getNewMessageListeners().add(messageListener);
	}

	/**
	 * Creates the list on first use without locking. Duplicates are not filtered, so adding the
	 * same listener twice makes it run twice per change.
	 */
	public void addDataChangeListener(DataChangeListener dataChangeListener) {
		if (dataChangeListeners == null) {
			dataChangeListeners = new ArrayList<ImData.DataChangeListener>();
		}
		dataChangeListeners.add(dataChangeListener);
	}


	public void addMessageDeleteListener(MessageDeleteListener messageDeleteListener) {
		if (messageDeleteListeners == null) {
			messageDeleteListeners = new ArrayList<ImData.MessageDeleteListener>();
		}
		messageDeleteListeners.add(messageDeleteListener);
	}

	/**
	 * Creating an empty list here only avoids a null check; removing an absent listener changes
	 * nothing.
	 */
	public void removeMessageDeleteListener(MessageDeleteListener messageDeleteListener) {
		if (messageDeleteListeners == null) {
			messageDeleteListeners = new ArrayList<ImData.MessageDeleteListener>();
		}
		messageDeleteListeners.remove(messageDeleteListener);
	}

	/**
	 * Raises the new-message notification, using isGroupThread for the group flag, and sends the
	 * local broadcast. It does not store the message.
	 */
	private void broadcastMessage(String threadID, SIXmppMessage message) {
		//-----收到新消息广播------
		MessageNotifier.getInstance().onMessageReceived(threadID, message, isGroupThread(threadID));
		Intent intent = new Intent("ONCON_IM_RECVNEWMSG");
		AppHelper.sendLocalBroadcast(MyApplication.getInstance(), intent);
	}

    /**
     * Hands the message to the NewMessageListeners over a copy of the list, logging and skipping
     * any that throws; the receive paths in this class do not call it.
     */
    public void dispatchMessage(final SIXmppMessage message) {
		List<NewMessageListener> newMessageListeners = new ArrayList<ImData.NewMessageListener>();
		newMessageListeners.addAll(getNewMessageListeners());
		for (NewMessageListener listener : newMessageListeners) {
			try {
				listener.onNewMessage(message);
			} catch (Throwable t) {
				Log.printException(t);
			}
		}
	}

    /**
     * Same as notifyDataChanged but passes the thread id as the event id and logs listener
     * failures as warnings.
     */
    private void notifyDataChangedFor(String threadID) {
        ArrayList<DataChangeListener> listenerList = new ArrayList<ImData.DataChangeListener>();
        if (dataChangeListeners != null && dataChangeListeners.size() > 0) {
            listenerList.addAll(dataChangeListeners);
            for (DataChangeListener pl : listenerList) {
                Log.verbose("notifyDataChanged:" + pl);
                if (pl != null) {
                    try {
                        pl.onDataChanged(threadID);
                    } catch (Exception e) {
                        Log.warn(e);
                    }
                }
            }
        }
    }

    /**
     * Overload of removeChatMessageListener that removes a NewMessageListener; Java picks it by
     * the argument's type.
     */
    public void removeChatMessageListener(NewMessageListener newMessageListener) {
        getNewMessageListeners().remove(newMessageListener);
    }

	/**
	 * eventID is a thread id, or blank when notifyDataChanged reports a change to the whole list.
	 */
	public interface DataChangeListener {
		void onDataChanged(String eventID);
	}

	/**
	 * onMessageDeleted comes from setThreadTop with the deleted message id; onThreadCleared comes
	 * from clearThread.
	 */
	public interface MessageDeleteListener {
		void onMessageDeleted(String threadID, String messageId);
		void onThreadCleared(String threadID);
	}

	/**
	 * After refreshPublicAccounts this receives publicAccountMap itself, not a copy.
	 */
	public interface ThreadDataListener {
		public void onThreadDataChanged(Map<String, GroupType> data);
	}

	public interface NewMessageListener {
		public void onNewMessage(SIXmppMessage message);
	}

	/**
	 * Receives TYPE_176 messages through deleteMessage after they have been turned into conference
	 * extra info.
	 */
	public interface ChatMessageListener {
		public void onChatMessage(String threadId, SIXmppMessage message);
	}

	/*** 获取公众号管理类 */
	private GroupInfoHelper getPublicAccountManager() {
		if (publicAccountManager == null) {
			synchronized (lock) {
				if(publicAccountManager == null) {
					publicAccountManager = new GroupInfoHelper(MyApplication.getInstance());
				}
			}
		}
		return publicAccountManager;
	}

	/**
	 * Copies the listener list before calling, so listeners may unregister during the callback;
	 * each failure is logged and the loop continues.
	 */
	public void notifyThreadData(Map<String, GroupType> data) {
		List<ThreadDataListener> threadDataListeners = new ArrayList<ImData.ThreadDataListener>();
		threadDataListeners.addAll(getThreadDataListeners());
		for (ThreadDataListener listener : threadDataListeners) {
			try {
				listener.onThreadDataChanged(data);
			} catch (Throwable t) {
				Log.printException(t);
			}
		}
	}

	/**
	 * Clears and then refills the map, so a reader between the two steps can see it empty or
	 * partly filled.
	 */
	public synchronized void refreshPublicAccounts(List<GroupType> data) {
		publicAccountMap.clear();
		for (GroupType type : data) {
			publicAccountMap.put(type.id, type);
		}
		notifyThreadData(publicAccountMap);
	}

	/**
	 * 清除消息会话
	 */
	public synchronized void release() {
		// Clears the caches. It unregisters the service listeners only while ImManager is
		// initialized, then always removes the contact-sync and conference listeners, destroys the
		// contact manager and stops the lifecycle. instance is nulled last, so the next
		// getInstance() reloads everything from the database.
		if (threadMap != null) {
			threadMap.clear();
		}
		
		if (groupMap != null) {
			groupMap.clear();
		}
		
		if (p2pMap != null) {
			p2pMap.clear();
		}
		
		if (chatCache != null) {
			chatCache.release();
		}
		
		if(ImManager.isInitialized()) {
			ImManager.getInstance().getMessageService().removeReceivedMessageListener(receiveListener);
			ImManager.getInstance().getMessageService().removeSendMessageListener(sendListener);
			ImManager.getInstance().getMessageService().removeIntercomManageListener(intercomListener);
			ImManager.getInstance().getGroupService().removeGroupManagerListener(groupListener);
			ListenerManager.getInstance().removeLuckyPacketListener(luckyPacketListener);

		}
		MyApplication.getInstance().unregisterListener(
				"LISTENER_SYNC_ENTER_CONTACTS",
				enterContactsListener);
		ConfManager.removeConfListener(groupEventListener);
		// The field keeps its reference after onDestroy; a new instance fetches the manager again
		// in its constructor.
		userManager.onDestroy();
		ImLifecycle.stop();
		instance = null;
	}


	/**
	 * Call-state sync is skipped entirely while the feature flag is off.
	 */
	private void handleNuSync(final HashMap<String, String> map) {
		if(ConfigConstants.callStateSyncEnabled){
			CallStateManager.getInstance().handleCallState(map);
		}
	}

	/**
	 * When the message is marked as the last offline one, the connection is refreshed and a
	 * message sync is requested; failures are logged.
	 */
	private void handleLastOffline(SIXmppMessage message){
		if (message == null) {
			return;
		}
		try{
			if (message.isLastOffline() ){
				ImManager.getInstance().refreshConnection();
				ImManager.getInstance().syncMessages(0l);
			}
		}catch(Throwable t){
			Log.printException(t);
		}
	}
	
	/**
	 * The text past a fixed prefix length is kept in notifyText. Only a codeid that builds a
	 * ResponseMessage with command id "0003" leads to TLV processing, which runs on a new thread.
	 * Any exception in this method is logged.
	 */
	private void handleAppNotification(String username, final SIXmppMessage msg) {

		try {
			final HashMap<String, String> map = MessageLayoutUtil
					.parseMessageMap(msg.textContent);
			//判断取部分消息
			String notiString = msg.textContent.substring(48);
			notifyText = notiString;
			Log.debug(ConfigConstants.LOG_TAG, "收到易位发送的广播信息--" + notiString);
			// This default title is replaced below when the message map has a "text" entry.
			notifyTitle = "\u60a8\u6709\u4e00\u6761\u65b0\u7684\u901a\u77e5\u6d88\u606f";

			if (StringUtil.isNull(notiString)) {
                return;
			}
			// A missing codeid builds the ResponseMessage from an empty string.
			notifyTitle = map.containsKey("text") ? map.get("text") : notifyTitle;
			String codeId = map.containsKey("codeid") ? map.get("codeid") : "";
            final ResponseMessage responseMessage = new ResponseMessage(codeId);
            "9001".equals(responseMessage.commandId);
            "9002".equals(responseMessage.commandId);
            if ("0003".equals(responseMessage.commandId)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handleTlvResponse(responseMessage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }

		} catch (Exception e) {
			Log.error(ConfigConstants.LOG_TAG, e.getMessage(), e);
		}
	}
	
	/*** 公众账号订阅或取消订阅 */
	private void handlePublicAccountMessage(SIXmppMessage message) {
		// subtype "1" adds and refreshes the account, then calls onAccountAdded on
		// LISTENER_PUBLIC_ACCOUNT_SYN listeners. subtype "2" removes the account, clears its
		// unread count and notification, and removes its thread and stored messages before calling
		// onAccountRemoved. Listener failures are ignored.
		Map<String, String> map1 = MessageLayoutUtil.parseMessageMap(message.textContent);
		PublicAccountData data = new PublicAccountData();
		data.id = map1.get("pubaccount");
		data.name = map1.get("pubaccountName");
		if("1".equals(map1.get("subtype"))) {//订阅公众账号
			getPublicAccountManager().addAccount(data, 0);
			getPublicAccountManager().refreshAccount(data, false, false);
			List<PublicAccountListener> listeners = MyApplication.getInstance().getListeners("LISTENER_PUBLIC_ACCOUNT_SYN");
			if (listeners != null && listeners.size() > 0) {
				List<PublicAccountListener> list = new ArrayList<PublicAccountListener>();
				list.addAll(listeners);
				for (int i = 0; i < list.size(); i++) {
					try {
						list.get(i).onAccountAdded(data);
					} catch (Exception e) {

					}
				}
			}
			
		}else if("2".equals(map1.get("subtype"))) {//删除公众账号
			getPublicAccountManager().removeAccount(data);

			MessageNotifier.getInstance().clearThreadUnread(data.id);
			MessageNotifier.getInstance().cancelThreadNotification(data.id);
			removeThread(data.id);

			List<PublicAccountListener> listeners = MyApplication.getInstance().getListeners("LISTENER_PUBLIC_ACCOUNT_SYN");
			if (listeners != null && listeners.size() > 0) {
				List<PublicAccountListener> list = new ArrayList<PublicAccountListener>();
				list.addAll(listeners);
				for (int i = 0; i < list.size(); i++) {
					try {
						list.get(i).onAccountRemoved(data.id);
					} catch (Exception e) {

					}
				}
			}

		}

	}

	/**
	 * Always saves the event. When post_content is present, it is Base64-decoded with NO_WRAP into
	 * text using the platform default charset. The text is set as the content, and the event is
	 * also saved through ObjectLoader under its post id.
	 */
	private NotiEvent handlePostMessage(SIXmppMessage message) {
		NotiEvent notiEvent = new NotiEvent();

		HashMap<String, String> map = OnconIMMessage
				.parseExtMsg(message.textContent);

		String content = map.get("post_content");
		String subtype = map.get("subtype");

		notiEvent.subtype = subtype;
		notiEvent.postId = map.get("post_id");
		notiEvent.operator = map.get("operator");
		notiEvent.optime = map.get("optime");
	     if(!TextUtils.isEmpty(content)) {       
                     content = new String(Base64.decode(content,
                                             Base64.NO_WRAP));
                     notiEvent.setContent(content);
                     
                     getPostManager().saveNotiEvent(notiEvent);
                     
                     // postKey is set only in this branch, after saveNotiEvent has already run.
                     notiEvent.postKey = notiEvent.postId;
                     
                     ObjectLoader.save(notiEvent, notiEvent.postKey, MyApplication.getInstance());
             } else {
                     getPostManager().saveNotiEvent(notiEvent);
             }

		return notiEvent;

	}
	
	/**
	 * Looks only at the global setting from getNodisturbSetting and is true when the current time
	 * lies within its start and end times; per-thread entries play no part.
	 */
	public boolean isNodisturbNow() {
		ChatNodisturb dismode = getInstance().getNodisturbSetting();
		if (dismode != null) {
			if (TimeRangeUtil.isNowBetween(dismode.startTime,
					dismode.endTime)) {
				// 在设定的免打扰时段内
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Returns the live list, creating it if needed, so a caller's changes affect who is notified.
	 */
	public List<DataChangeListener> getDataChangeListeners() {
		if (dataChangeListeners == null) {
			dataChangeListeners = new ArrayList<ImData.DataChangeListener>();
		}
		return dataChangeListeners;
	}

	public void removeDataChangeListener(DataChangeListener dataChangeListener) {
		if (dataChangeListeners == null) {
			dataChangeListeners = new ArrayList<ImData.DataChangeListener>();
		}
		dataChangeListeners.remove(dataChangeListener);
	}

	/**
	 * Handles each TLV in order, checking tag 2222 separately from the other tags. notifyValue
	 * keeps the last text assigned: tags [1009, 1003] end with "" and show nothing, while [1007,
	 * 1011] keep the task text because 1011 leaves it untouched. A notification appears only if
	 * notifyValue ends non-empty.
	 */
	public String handleTlvResponse(ResponseMessage message) throws Exception {
		List<TlvBean> list = message.list;
		String notifyValue = "";
		BusiDealService dealService = new BusiDealService(
				MyApplication.getInstance());
		for (TlvBean tlvBean : list) {
			String tlvClassification = tlvBean.tag;
			// Values 7001 and 7002 trigger a log fetch and a log upload; any other value becomes
			// pushValue and is stored together with notifyText.
			if ("2222".equals(tlvClassification)) {
				if ("7001".equals(tlvBean.value)) {
					LogDealService logDealService = new LogDealService(
							MyApplication.getInstance());
					logDealService.getLogFetchRecord();
				} else if("7002".equals(tlvBean.value)){
					Log.debug(ConfigConstants.LOG_TAG, "上传易位状态日志提醒接收");
					StatisticsUtil.uploadModuleLogs(MyApplication.getInstance(), LogModule.ONLOC,
							new UploadCallback() {
						@Override
						public void afterUpload(int result,List<String> successfullyUploadFiles) {
							Log.debug(ConfigConstants.LOG_TAG, "易信日志框架上传日志，返回状态：" + result + ";上传日志列表："
									+ successfullyUploadFiles);
						}
					});
				} else {
					pushValue = tlvBean.value;
					getPostManager().saveAppData(tlvBean.value, notifyText);
				}
			}

			if ("1001".equals(tlvClassification)) {
				NetInterfaceStatusDataStruct data = dealService.dealLocRule();
				if ((data != null) && ("1".equalsIgnoreCase(data.getStatus()))){
					notifyValue = MyApplication.getInstance().getString(R.string.rec_new_loc_rule);
				} else {
					notifyValue = MyApplication.getInstance().getString(R.string.loc_rule_rec_fail);
				}
			} else if ("1002".equals(tlvClassification)) {
				notifyValue = MyApplication.getInstance().getString(R.string.cancel_loc_by_admin);
				dealService.dealLocCancel();
			} else if ("1003".equals(tlvClassification)) {
				dealService.dealLocImmediate();
				notifyValue = "";
			} else if ("1004".equals(tlvClassification)) {
				if(dealService.dealCustTemplate()) {
					notifyValue = MyApplication.getInstance().getString(R.string.rec_new_customer_template);
				} else {
					notifyValue = MyApplication.getInstance().getString(R.string.customer_template_rec_fail);
				}

			} else if ("1025".equals(tlvClassification)) {
				NetInterfaceStatusDataStruct data = dealService.dealInfoCollTemplate();
				if ((data != null) && ("1".equalsIgnoreCase(data.getStatus()))){
					notifyValue = MyApplication.getInstance().getString(R.string.rec_new_info_coll_template);
				} else {
					notifyValue = MyApplication.getInstance().getString(R.string.info_coll_template_rec_fail);
				}
				PreferencesMan.getInstance(MyApplication.getInstance()).addInfoCollectRemindNum();
            }else if ("1005".equals(tlvClassification)) {
				NetInterfaceStatusDataStruct data = dealService.dealCustomerInfoValidate();
				if ((data != null) && ("1".equalsIgnoreCase(data.getStatus()))){
					notifyValue = MyApplication.getInstance().getString(R.string.rec_customer_verified_info);
				} else {
					notifyValue = MyApplication.getInstance().getString(R.string.customer_verify_info_rec_fail);
				}
				PreferencesMan.getInstance(MyApplication.getInstance()).addCustRemindNum();
			} else if ("1010".equals(tlvClassification)) {
				NetInterfaceStatusDataStruct data = dealService.dealCustomerInfoValidate();
				if ((data != null) && ("1".equalsIgnoreCase(data.getStatus()))){
					notifyValue = MyApplication.getInstance().getString(R.string.rec_new_customer_info_changed);
				} else {
					notifyValue = MyApplication.getInstance().getString(R.string.customer_info_change_rec_fail);
				}
				PreferencesMan.getInstance(MyApplication.getInstance()).addCustRemindNum();
			} else if ("1007".equals(tlvClassification)) {
				notifyValue = MyApplication.getInstance().getString(R.string.have_new_task_info);
				PreferencesMan.getInstance(MyApplication.getInstance()).addTaskRemindNum();
			} else if ("1008".equals(tlvClassification)) {
				notifyValue = MyApplication.getInstance().getString(R.string.task_completed);
			} else if ("1012".equals(tlvClassification)) {
				PreferencesMan.getInstance(MyApplication.getInstance()).addActiveRemindNum();
				notifyValue = MyApplication.getInstance().getString(R.string.rec_new_customer_visite_verity_info);
			} else if ("1009".equals(tlvClassification)) {
				notifyValue = MyApplication.getInstance().getString(R.string.have_new_announce_info);
				PreferencesMan.getInstance(MyApplication.getInstance()).addNoticeRemindNum();
				dealService.dealNoticeGet();
			} else if ("1011".equals(tlvClassification)) {
				dealService.dealMobileLogPost();
			} else if ("1013".equals(tlvClassification)) {
				notifyValue = MyApplication.getInstance().getString(R.string.rec_feedback_info_changed);
			} else if ("1024".equals(tlvClassification)) {
				if (dealService.dealNewAttendance()){
					notifyValue = MyApplication.getInstance().getString(R.string.rec_new_attendance_rule);
				} else {
					notifyValue = MyApplication.getInstance().getString(R.string.attendance_rule_rec_fail);
				}
				PreferencesMan.getInstance(MyApplication.getInstance()).addAttendanceRemindNum();
			} else if ("1023".equals(tlvClassification)) {
				dealService.uploadMobileStatus();
			} else if ("1000".equals(tlvClassification)) {
                    String value = tlvBean.value;
			} else if ("1026".equals(tlvClassification)) {
				if (dealService.dealproductGroupGet()) {
					notifyValue = MyApplication.getInstance().getString(R.string.rec_new_products_catalog);
				} else {
					notifyValue = MyApplication.getInstance().getString(R.string.product_catalog_rec_fail);
				}
			} else if ("1027".equals(tlvClassification)) {
				if (dealService.dealProductDirectorTemplate()) {
					notifyValue = MyApplication.getInstance().getString(R.string.rec_new_products_template);
				} else {
					notifyValue = MyApplication.getInstance().getString(R.string.products_template);
				}
			} else if ("1028".equals(tlvClassification)) {
				notifyValue = MyApplication.getInstance().getString(R.string.rec_new_attendance_rule);
			}
		}
		
		// The name is looked up only when some TLV, in this call or an earlier one, set pushValue.
		String name = "";
		if(!TextUtils.isEmpty(pushValue)){
			name = getPostManager().getAppData(pushValue);
		}

		if(!TextUtils.isEmpty(notifyValue)){
            MessageNotifier.getInstance().showNotification(
                    notifyValue,
                    notifyTitle,
                    name,
                    pushValue,
					null);
		}
		return notifyValue;
	}
	
	/**
	 * Same lazy pattern as the other helper getters.
	 */
	private AppDataManager getPostManager() {
		if (postManager == null) {
			synchronized (lock) {
				if(postManager == null) {
					postManager = new AppDataManager(MyApplication.getInstance());
				}
			}
		}
		return postManager;
	}

	/**
	 * Only type "32" is handled. Subtype 1 shows the web popup and re-syncs config, and subtype 2
	 * re-syncs config, clears the web cache and reloads web views. Subtype 3 runs each
	 * comma-separated action: "1,2" does a config refresh and then a cache clear with reload.
	 */
	private void handleSystemMessage(SIXmppMessage message, HashMap<String, String> map) {
		if (map != null && "32".equals(map.get("type"))) {
			if ("1".equals(map.get("subtype"))) {
				handleWebPopup(message);
				AppHelper.syncAppConfig(true, false);
				AppHelper.refreshAppConfig();
				NetworkStateHandler.reset();
				AppConfigRefresher.refresh();
				ChatSettings.applyChatSettings(true);
			} else if ("2".equals(map.get("subtype"))) {
				AppHelper.syncAppConfig(true, false);
				AppConfigRefresher.refresh();
				AppHelper.refreshAppConfig();
				NetworkStateHandler.reset();
				ChatSettings.applyChatSettings(true);
				WebCacheCleaner.clear(MyApplication.getInstance());
				try {
					List<WebViewListener> listeners = new ArrayList<WebViewListener>();
					listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_WEBVIEW"));
					for (WebViewListener listener : listeners) {
						if (listener != null) {
							try {
								listener.onBeforeReload();
							} catch (Exception e) {
								Log.printException(e);
							}
						}
					}
					try {
						// Blocks the calling thread for 8 seconds between warning web views of the
						// reload and reloading them.
						Thread.sleep(8000L);
					} catch (Exception e) {
						Log.printException(e);
					}
					for (WebViewListener listener : listeners) {
						if (listener != null) {
							try {
								listener.onReload();
							} catch (Exception e) {
								Log.printException(e);
							}
						}
					}
				} catch (Exception e) {
					Log.printException(e);
				}
				ObjectLoader.clear(MyApplication.getInstance());
			} else if ("3".equals(map.get("subtype")) && !TextUtils.isEmpty(map.get("action"))) {
				// Actions other than "1" and "2" are ignored.
				String[] actions = map.get("action").split(",");
				if (actions != null && actions.length > 0) {
					for (String action : actions) {
						if ("1".equals(action)) {
							AppHelper.refreshAppConfig();
							NetworkStateHandler.reset();
							AppConfigRefresher.refresh();
							ChatSettings.applyChatSettings(true);
							AppHelper.syncAppConfig(true, false);
						} else if ("2".equals(action)) {
							WebCacheCleaner.clear(MyApplication.getInstance());
							// For one specific package name, the web cache key is also reset. The
							// reload loop below then returns before calling onReload, which ends
							// handleSystemMessage and skips any later actions.
							if (MyApplication.getInstance().getPackageName().equals("com.ralreno.gzbl")) {
								ConfigConstants.webCacheKey = "";
							}
							try {
								List<WebViewListener> listeners = new ArrayList<WebViewListener>();
								listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_WEBVIEW"));
								for (WebViewListener listener : listeners) {
									if (listener != null) {
										try {
											listener.onBeforeReload();
										} catch (Exception e) {
											Log.printException(e);
										}
									}
								}
								try {
									Thread.sleep(8000L);
								} catch (Exception e) {
									Log.printException(e);
								}
								for (WebViewListener listener : listeners) {
									if (listener != null) {
										try {
											if (MyApplication.getInstance().getPackageName().equals("com.ralreno.gzbl")) {
												return;
											}
											listener.onReload();
										} catch (Exception e) {
											Log.printException(e);
										}
									}
								}
							} catch (Exception e) {
								Log.printException(e);
							}
						}
					}
				}
			}
		}
	}

	public void checkBusinessTag(String tag) {
		if(tag.startsWith("3_android")) {
			String[] array = tag.split("_");
			if(array.length == 4) {
				if(array[2].equals(DeviceInfo.getDeviceId().substring(DeviceInfo.getDeviceId().length() - 6)) && array[3].equals(IMConfig.getInstance().APPKEY)) {
					return;
				}
			} else if(array[2].equals(DeviceInfo.getDeviceId().substring(DeviceInfo.getDeviceId().length() - 6))) {
			}
		}
	}
	
	/**
	 * Writes one attribute of a P2P record to the database; p2pMap is not updated.
	 */
	public boolean setP2PAttr(String onconid, String name, String value) {
		return IMDataDB.getInstance().p2p_setAttributes(onconid, name, value);
	}
	
	/**
	 * A key's presence means do-not-disturb is on. Keys come from ChatNodisturb.genKey4Map, built
	 * from an id and a thread type, and the global setting has its own entry (see
	 * getNodisturbSetting).
	 */
	public ConcurrentHashMap<String, ChatNodisturb> nodisturbMap;
	
	public boolean isNodisturb(String dst, SIXmppThreadInfo.Type dstType) {
		return nodisturbMap.containsKey(ChatNodisturb.genKey4Map(dst, dstType));
	}
	
	/**
	 * The local map changes only after the server call succeeds; on failure it is untouched and
	 * the result is returned to the caller. ChatSettingManager must return a non-null result.
	 */
	public ApiResult setNodisturb(ChatNodisturb chatNodisturb) {
		ApiResult result = ChatSettingManager.getInstance().setChatNodisturb(chatNodisturb, ConfigConstants.chatNodisturbEnabled);
		if (result.isSuccess()) {
			if (chatNodisturb.isNodisturb()) {
				nodisturbMap.put(chatNodisturb.getKey4Map(), chatNodisturb);
			} else {
				nodisturbMap.remove(chatNodisturb.getKey4Map());
			}
		}
		
		return result;
	}
	
	public ChatNodisturb getNodisturbSetting() {
		return nodisturbMap.get(ChatNodisturb.genKey4Map("", SIXmppThreadInfo.Type.ALL));
	}

	/**
	 * Same lazy pattern; first used when a lucky packet expires or is disbursed to the current
	 * user.
	 */
	private LuckyPacketPresenter getLuckyPacketManager() {
		if (luckyPacketManager == null) {
			synchronized (lock) {
				if (luckyPacketManager == null) {
					luckyPacketManager = new LuckyPacketPresenter(MyApplication.getInstance());
				}
			}
		}
		return luckyPacketManager;
	}

	/**
	 * The message's content entry is Base64 JSON, wrapped as {"response": ...} before parsing, and
	 * a null or "null" response ends the method. Missing fields become "", and a non-cancelable
	 * dialog is shown on the current activity's UI thread. Any failure is logged.
	 */
	private void handleWebPopup(SIXmppMessage message) {
		if(StringUtil2.isBlank(message.textContent)) {
			return;
		}
		String webPopup= MessageLayoutUtil.parseMessageMap(message.textContent).get("content");
		final Activity activity;
		try {
			JSONObject jsonObject = JsonObjectUtil.parseJson("{\"response\":".concat(new String(Base64.decode(webPopup, Base64.NO_WRAP))).concat("}"));
			if (jsonObject.isNull("response") || "null".equalsIgnoreCase(jsonObject.getString("response"))) {
				return;
			}
			JSONObject mResponse = JsonObjectUtil
					.getJsonObject(jsonObject, "response");
			final String img_url = mResponse.isNull("img_url") ? "" : mResponse.getString("img_url");
			final String title = mResponse.isNull("title") ? "" : mResponse.getString("title");
			final String content = mResponse.isNull("content") ? "" : mResponse.getString("content");
			final String detail_button_title = mResponse.isNull("detail_button_title") ? "" : mResponse.getString("detail_button_title");
			final String detail_button_url = mResponse.isNull("detail_button_url") ? "" : mResponse.getString("detail_button_url");
			final String close_button_title = mResponse.isNull("close_button_title") ? "" : mResponse.getString("close_button_title");
			activity = MyApplication.getInstance().activityManager.getCurrentActivity();
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Dialog dialog = new PopupDialog(activity,R.style.CircleSpaceDialog,img_url,title,content,detail_button_title,detail_button_url,close_button_title);
					dialog.setCancelable(false);
					dialog.show();
				}
			});
		} catch (Exception e) {
			Log.printException(e);
		}
	}
}
