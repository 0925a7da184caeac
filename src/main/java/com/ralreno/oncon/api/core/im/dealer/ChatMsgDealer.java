/*
 * Routes an incoming chat packet to the handling its content type needs, after working out which
 * conversation (topic) it belongs to. Most types go through the inherited setNewMsgFlag and
 * handleReceivedMessage; call records first rewrite their direction and read flags; recalls go to
 * MsgSender; friend notices go to UserFriendMsgDealer. Unsupported or filtered packets are only
 * acknowledged through sendFeedbackMessage. Image paths are built by imagePathFor, which keeps the
 * resolved file inside the image directory.
 */
package com.ralreno.oncon.api.core.im.dealer;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.MsgSender;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;

import unnamed.StoragePaths;

public class ChatMsgDealer extends BaseMsgDealer {

	/**
	 * Handles the Type_195 and Type_196 friend messages; it receives no sendFeedback flag.
	 */
	public UserFriendMsgDealer userFriendMsgDealer = new UserFriendMsgDealer();

	public void handleMessage(final Message packet, final SIXmppMessage msg, boolean isGroup, boolean sendFeedback) {
		// With push-only mode on, only webpage messages are processed; every other packet is
		// acknowledged and dropped.
		if (IMConfig.ONLY_DEAL_PUSH_MSG && msg.contentType != SIXmppMessage.ContentType.TYPE_WEBPAGE) {
			sendFeedbackMessage(packet);
			return;
		}

		String account = ConnectionManager.getInstance().getUsername();

		final Context context = OnconIMCore.getInstance().getContext();
		// Keeps the part before the first "@", so "123@host/res" gives "123"; a value without "@"
		// is kept whole.
		String from = packet.getFrom().toString().split("@")[0];
		String to = packet.getTo().toString().split("@")[0];

		String topic; // onconID or groupID
		// Own outgoing messages (from equals the logged-in account) are filed under the recipient,
		// so "me" to "456" lands in topic "456".
		if (isGroup) { // from is groupId
			topic = from;
		} else if (from.equals(account)) {// from is myselfId
			topic = to;
		} else {// from is onconId
			topic = from;
		}

		SIXmppThreadInfo.Type type = isGroup ? SIXmppThreadInfo.Type.GROUP : SIXmppThreadInfo.Type.P2P;

		switch (msg.contentType) {
		// 文本消息
		case TYPE_TEXT:
		case Type_194:
		case TYPE_NEWS:
		case TYPE_FILE:
		case TYPE_MUSIC:
      case TYPE_FRIENDCIRCLE_NOTI:
		case TYPE_HTML_TEXT_GENERAL:
		case TYPE_LINK_MSG:
		case TYPE_TEAM:
		case TYPE_INVOKE_OFFLINE_WEBAPP:
		case TYPE_LUCKY_PACKET_REFUND:
		case TYPE_WEBPAGE:
		case TYPE_WEBPAGE2:
		case TYPE_POPUP:
		case TYPE_GROUP_TASK:
		case TYPE_GROUP_TASK_OTHER:
		case TYPE_MESSAGE_RECORD:
		case TYPE_LOC: // 地理位置
		case TYPE_CONF_65:
		case TYPE_IMAGE_TEXT:
		case TYPE_DYN_EXP:
		case TYPE_HTML_TEXT:
		case TYPE_HTML_TEXT_2:
		case TYPE_PUBLICACCOUNT_NAMECARD: // 公众号名片
		case TYPE_50_MIDDLE_TIP:
		case TYPE_50_WINDOW_TOP_RIGHT:
		case TYPE_50_dialogbox:
		case TYPE_150_MIDDLE_TIP:
		case TYPE_150_WINDOW_TOP_RIGHT:
		case TYPE_150_dialogbox:
		case TYPE_176:
		case TYPE_108:
			// The display name falls back to the topic when the message carries no nickname.
			setNewMsgFlag(msg);
			handleReceivedMessage(topic, TextUtils.isEmpty(msg.nickname) ? topic : msg.nickname, msg, packet, true, type, sendFeedback);
			break;
		// 语音
		case TYPE_AUDIO:
			setNewMsgFlag(msg);
			// Media types pass the topic as the display name even when a nickname is present.
			handleReceivedMessage(topic, topic, msg, packet, true, type, sendFeedback);
			break;
		// 图片
		case TYPE_IMAGE:
			// Image and thumbnail get the same path under the image directory.
			msg.imagePath = imagePathFor(msg.imageFileId);
			msg.thumbnailPath = imagePathFor(msg.imageFileId);

			setNewMsgFlag(msg);
			handleReceivedMessage(topic, topic, msg, packet, true, type, sendFeedback);
			break;
		// 视频
		case TYPE_VIDEO:
			setNewMsgFlag(msg);
			handleReceivedMessage(topic, topic, msg, packet, true, type, sendFeedback);
			break;
		// 对讲图片
		case TYPE_TALK_PIC:
			setNewMsgFlag(msg);
			handleReceivedMessage(topic, topic, msg, packet, true, type, sendFeedback);
			break;
		// 阅后即焚照片
		case TYPE_SNAP_PIC:
			// Storing is deferred until the download callback fires; it runs whether or not
			// isSuccess is true.
			msg.downloadFile(context, SIXmppMessage.DownloadType.TYPE_IMAGE,
                    new SIXmppMessage.OnDownloadFileFinishListener() {
                @Override
                public void onDownloadFinish(SIXmppMessage msg, boolean isSuccess) {
                    setNewMsgFlag(msg);
                    handleReceivedMessage(topic, topic, msg, packet, true, type, sendFeedback);
                }
            });
			break;
		// 语音视频
		case TYPE_179: {
			// Call records carry their own parties and direction, which replace the packet's from,
			// to and source type.
			msg.from = msg.caller;
			msg.to = msg.callee;
			msg.sourceType = msg.callDirection;
			// Received conference calls that timed out or hit busy are shown as unread and
			// unclicked.
			if (SIXmppMessage.SourceType.RECEIVE_MESSAGE == msg.sourceType) {
				if (SIXmppMessage.CallStatus_conf_Overtime
						.equals(msg.callStatus) || SIXmppMessage.CallStatus_conf_Busy.equals(msg.callStatus) ) {
					msg.newMsgFlag = SIXmppMessage.NewMsgFlag_Y;
					msg.clicked = SIXmppMessage.Clicked_N;
				}
			} else if (SIXmppMessage.SourceType.SEND_MESSAGE == msg.sourceType) {
				msg.status = SIXmppMessage.SendStatus.STATUS_ARRIVED;// 成功
			}
			// 待接听不变成新消息
			boolean noticeMsgFlag = !SIXmppMessage.CallStatus_conf_Accept
					.equals(msg.callStatus);
			// A call still in the accept state is stored without raising a notice.
			handleReceivedMessage(topic, TextUtils.isEmpty(msg.nickname) ? topic : msg.nickname, msg, packet, noticeMsgFlag, type, sendFeedback);
			break;
		}
			// 电话
		case TYPE_180: {
			msg.from = msg.caller;
			msg.to = msg.callee;
			msg.sourceType = msg.callDirection;
			if (SIXmppMessage.SourceType.RECEIVE_MESSAGE == msg.sourceType) {
				// Missed, unanswered, cancelled or busy incoming calls become unread; rejected
				// ones are marked read and clicked; other statuses keep their parsed flags.
				if (SIXmppMessage.CallStatus_NoConnect.equals(msg.callStatus)
						|| SIXmppMessage.CallStatus_NoResponse
								.equals(msg.callStatus)
						|| SIXmppMessage.CallStatus_Cancel
								.equals(msg.callStatus)
						|| SIXmppMessage.CallStatus_Busy
								.equals(msg.callStatus)) {
					msg.newMsgFlag = SIXmppMessage.NewMsgFlag_Y;
					msg.clicked = SIXmppMessage.Clicked_N;
				} else if (SIXmppMessage.CallStatus_Reject
						.equals(msg.callStatus)) {
					msg.newMsgFlag = SIXmppMessage.NewMsgFlag_N;
					msg.clicked = SIXmppMessage.Clicked_Y;
				}
			}
			handleReceivedMessage(topic, TextUtils.isEmpty(msg.nickname) ? topic : msg.nickname, msg, packet, true, type, sendFeedback);
			break;
		}
		// 应用消息
		case TYPE_APP_MSG: {
			handleReceivedMessage(topic, TextUtils.isEmpty(msg.nickname) ? topic : msg.nickname, msg, packet, true, type, sendFeedback);
			break;
		}
		case TYPE_LIVE_OP:
		case TYPE_APP_NOTI:{
			// These notices are stored without setNewMsgFlag and with the notice flag off.
			handleReceivedMessage(topic, TextUtils.isEmpty(msg.nickname) ? topic : msg.nickname, msg, packet, false, type, sendFeedback);
			break;
		}
		case TYPE_REPEAL: {
			// A recall is handed to MsgSender with the topic and is not stored here.
			MsgSender.getInstance().handleRepeal(topic, packet);
			break;
		}
		case TYPE_LIVE_OP_61:{
			HashMap<String, String> map = OnconIMMessage.parseExtMsg(packet.getBody());
			// Only subtype "1" or "2" is stored and flagged; a missing key yields null, which
			// matches neither, so the packet is only acknowledged.
			String subType = map.get("subtype");
			if("1".equals(subType)
					|| "2".equals(subType)){
				setNewMsgFlag(msg);
				handleReceivedMessage(topic, TextUtils.isEmpty(msg.nickname) ? topic : msg.nickname, msg, packet, true, type, sendFeedback);
			}else{
				sendFeedbackMessage(packet);
			}
			break;

		}
		case TYPE_LIVE_START_AND_END:{
			HashMap<String, String> map = OnconIMMessage.parseExtMsg(packet.getBody());
			String subType = map.get("subType");
			// A missing or empty subType counts like "1" and "2"; any other value is still stored,
			// but without a notice.
			if(TextUtils.isEmpty(subType)
					|| "1".equals(subType)
					|| "2".equals(subType)){
				setNewMsgFlag(msg);
				handleReceivedMessage(topic, TextUtils.isEmpty(msg.nickname) ? topic : msg.nickname, msg, packet, true, type, sendFeedback);
			}else{
				handleReceivedMessage(topic, TextUtils.isEmpty(msg.nickname) ? topic : msg.nickname, msg, packet, false, type, sendFeedback);
			}
			break;

		}
		case TYPE_LOGOUT:{
			handleReceivedMessage(topic, TextUtils.isEmpty(msg.nickname) ? topic : msg.nickname, msg, packet, false, type, sendFeedback);
			break;
		}
		case Type_195:
		case Type_196:
		 userFriendMsgDealer.handleMessage(topic, msg, packet, type);
			break;
		default:
			// Content types not listed above are acknowledged but not stored.
			sendFeedbackMessage(packet);
			break;
		}
	}

	/**
	 * Appends fileId to the image directory and keeps it only if its canonical form stays inside
	 * that directory. Otherwise only the last name component is used, so "a/../../x.jpg" becomes
	 * dir plus "x.jpg". A null id yields dir followed by "null" through string concatenation.
	 */
	private static String imagePathFor(String fileId) {
		String dir = StoragePaths.getImageDir();
		String path = dir + fileId;
		if (fileId == null) {
			return path;
		}
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The trailing separator stops a sibling such as "/img2/x" from matching base "/img".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			if (target.equals(base) || target.startsWith(prefix)) {
				return path;
			}
		} catch (IOException e) {
			// fall through to the plain file name below
		}
		// Also reached when canonicalizing throws; a bare ".." name collapses to the directory
		// itself.
		String name = new File(fileId).getName();
		return dir + ("..".equals(name) ? "" : name);
	}




}
