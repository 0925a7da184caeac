/*
 * Turns each send* call into an SIXmppMessage, stores it as a draft and transmits it on a
 * background thread. transmit sends a chat or groupchat stanza whose id is the message id, marks
 * the message sent and starts a watchdog that marks it failed when no receipt stops it in time.
 * File messages are stored first, uploaded, given a body with the file id and only then
 * transmitted. Recalls send a TYPE_REPEAL record and keep its stanza id in repealMessageHashMap
 * until the server confirms, when the recalled message is rewritten into a recall notice.
 */
package com.ralreno.oncon.api.core.im.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.id.StanzaIdUtil;
import org.jivesoftware.smackx.muc.MultiUserChat;

import unnamed.ApiResult;

/**
 * Sends messages: builds the wire body, uploads files to the file server, stores the message
 * (status draft → sent, error when sending fails or no server receipt comes in time) and sends
 * it over XMPP (chat to user@domain, groupchat to room@conference). Also recalls messages.
 */
public class MsgSender extends BaseManager {

    private static final String TAG = "MsgSender";

    /** A sent message without server receipt after this time is marked failed. */
    public static final long SEND_TIMEOUT = 30 * 1000L;

    /**
     * Created lazily by the synchronized getInstance; init must run before anything uses
     * mNetInterface.
     */
    private static MsgSender instance;

    /** Stanza id of a pending recall → "thread#recalled message id". */
    public Map<String, String> repealMessageHashMap = Collections.synchronizedMap(new HashMap<String, String>());

    public static synchronized MsgSender getInstance() {
        if (instance == null) {
            instance = new MsgSender();
        }
        return instance;
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    // ------------------------------------------------------------------ building

    private static SIXmppMessage newMessage(String to, SIXmppThreadInfo.Type chatType, String body) {
        SIXmppMessage msg = new SIXmppMessage();
        msg.id = StanzaIdUtil.newStanzaId();
        msg.from = ConnectionManager.getInstance().getUsername();
        msg.to = to;
        msg.time = System.currentTimeMillis();
        msg.time4show = msg.time;
        msg.chatType = chatType == null ? SIXmppThreadInfo.Type.P2P : chatType;
        msg.sourceType = SIXmppMessage.SourceType.SEND_MESSAGE;
        msg.status = SIXmppMessage.SendStatus.STATUS_DRAFT;
        msg.oldStatus = SIXmppMessage.SendStatus.STATUS_DRAFT;
        msg.newMsgFlag = SIXmppMessage.NewMsgFlag_N;
        OnconIMMessage.parseMsgBody(msg, body);
        msg.from = ConnectionManager.getInstance().getUsername();
        return msg;
    }

    /**
     * For a type code starting "1001." the rest becomes the subtype entry, e.g. "1001.5" gives
     * subtype "5". The rest is read as key, value pairs; a trailing key without value is ignored,
     * null values become "", and "|||" in a value becomes a space, e.g. "a|||b" gives "a b". The
     * linked map keeps the given order.
     */
    private static String ext(SIXmppMessage.ContentType type, String... kv) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        if (type.code != null && type.code.startsWith("1001.")) {
            map.put("subtype", type.code.substring(5));
        }
        for (int i = 0; i + 1 < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1].replace("|||", " "));
        }
        return OnconIMMessage.buildExtMsg(type.typeValue(), map);
    }

    // ------------------------------------------------------------------ sending

    /** Stores (if storeDB) and sends the message on a worker thread. */
    private SIXmppMessage send(final SIXmppMessage msg, final boolean storeDB) {
        if (storeDB) {
            store(msg);
        }
        OnconIMCore.getInstance().execBThread(new Runnable() {
            @Override
            public void run() {
                transmit(msg, storeDB);
            }
        });
        return msg;
    }

    /**
     * The recipient id serves as the thread key for the stored message.
     */
    private void store(SIXmppMessage msg) {
        if (IMDataDB.getInstance().hasInit()) {
            IMDataDB.getInstance().insertMessage(msg.to, msg.to, msg, msg.chatType);
        }
    }

    /** Sends over XMPP and starts the receipt watchdog. Returns false when it could not be sent. */
    boolean transmit(final SIXmppMessage msg, final boolean storeDB) {
        Message packet = new Message();
        packet.setStanzaId(msg.id);
        packet.setBody(msg.textContent);
        try {
            if (!ConnectionManager.getInstance().isLoggedIn()) {
                throw new IllegalStateException("not connected");
            }
            if (SIXmppThreadInfo.Type.GROUP == msg.chatType) {
                packet.setType(Message.Type.groupchat);
                MultiUserChat muc = SIChatManager.getInstance().getGroupChatWithAdd(msg.to);
                if (muc == null) {
                    throw new IllegalStateException("no room " + msg.to);
                }
                if (!muc.isJoined()) {
                    GroupManager.getInstance().joinRoom(msg.to);
                }
                muc.sendMessage(packet);
            } else {
                packet.setType(Message.Type.chat);
                Chat chat = SIChatManager.getInstance().createChat(msg.to);
                if (chat == null) {
                    throw new IllegalStateException("no chat " + msg.to);
                }
                chat.sendMessage(packet);
            }
            setStatus(msg, SIXmppMessage.SendStatus.STATUS_SENT, storeDB, "0", "");
            startWatchdog(msg, storeDB);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "send " + msg.id, e);
            setStatus(msg, SIXmppMessage.SendStatus.STATUS_ERROR, storeDB, "1", String.valueOf(e.getMessage()));
            return false;
        }
    }

    /**
     * Codes passed here: "0" sent, "1" send failed, "2" no receipt in time, "3" upload failed. The
     * store is updated only for the error and sent states.
     */
    private void setStatus(SIXmppMessage msg, SIXmppMessage.SendStatus status, boolean storeDB, String code, String info) {
        msg.oldStatus = msg.status;
        msg.status = status;
        if (storeDB && IMDataDB.getInstance().hasInit()) {
            if (status == SIXmppMessage.SendStatus.STATUS_ERROR) {
                IMDataDB.getInstance().updateMessageStatusError(msg.to, msg.id);
            } else if (status == SIXmppMessage.SendStatus.STATUS_SENT) {
                IMDataDB.getInstance().updateMessageStatusSent(msg.to, msg.id);
            }
        }
        // A recall reports through repealSuccess only.
        if (msg.contentType != SIXmppMessage.ContentType.TYPE_REPEAL) {
            MsgManager.notifyStatusChanged(msg, code, info);
        }
    }

    /**
     * Registered under the message id so a receipt can interrupt it. After 30 s the status is read
     * again, from the store when the message was stored; only a message still sent or draft is
     * marked failed, so one already marked arrived stays as it is.
     */
    private void startWatchdog(final SIXmppMessage msg, final boolean storeDB) {
        OnconIMCore.getInstance().execSendErrThread(msg.id, new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(SEND_TIMEOUT);
                } catch (InterruptedException e) {
                    // the receipt came in
                    return;
                }
                OnconIMCore.getInstance().removeSendErrThread(msg.id);
                SIXmppMessage stored = storeDB ? IMDataDB.getInstance().queryMessageOfThreadById(msg.to, msg.id) : null;
                SIXmppMessage.SendStatus now = stored != null ? stored.status : msg.status;
                if (now == SIXmppMessage.SendStatus.STATUS_SENT || now == SIXmppMessage.SendStatus.STATUS_DRAFT) {
                    setStatus(msg, SIXmppMessage.SendStatus.STATUS_ERROR, storeDB, "2", "timeout");
                }
            }
        });
    }

    /** Uploads a local file; returns the file id or null. */
    private static String upload(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        ApiResult r = new FastdfsHttp().uploadFile(path);
        if (r == null || !r.isSuccess() || r.getFileId() == null) {
            return null;
        }
        String id = String.valueOf(r.getFileId());
        return TextUtils.isEmpty(id) ? null : id;
    }

    /** Stores a file message, uploads the file, then sends the body made with the file id. */
    private SIXmppMessage sendFile(final SIXmppMessage msg, final String path, final BodyMaker maker) {
        store(msg);
        OnconIMCore.getInstance().execBThread(new Runnable() {
            @Override
            public void run() {
                String fileId = upload(path);
                if (fileId == null) {
                    setStatus(msg, SIXmppMessage.SendStatus.STATUS_ERROR, true, "3", "upload failed");
                    return;
                }
                OnconIMMessage.parseMsgBody(msg, maker.body(fileId));
                if (IMDataDB.getInstance().hasInit()) {
                    IMDataDB.getInstance().updateMessageContent(msg.to, msg.id, msg.textContent);
                }
                transmit(msg, true);
            }
        });
        return msg;
    }

    interface BodyMaker {
        String body(String fileId);
    }

    private static long size(String path) {
        // File.length gives 0 for a file that no longer exists, as does a null path.
        return path == null ? 0 : new File(path).length();
    }

    // ------------------------------------------------------------------ the send* calls

    public SIXmppMessage sendTextMessage(String to, String body, SIXmppThreadInfo.Type chatType, boolean storeDB, SIXmppMessage callbackMsg) {
        SIXmppMessage msg = newMessage(to, chatType, body);
        if (callbackMsg != null) {
            // The quoted message is attached only when given; the body is sent as passed in.
            msg.quoteMsg = callbackMsg;
        }
        return send(msg, storeDB);
    }

    public SIXmppMessage sendAudioMessage(String to, final String path, SIXmppThreadInfo.Type chatType) {
        SIXmppMessage msg = newMessage(to, chatType, ext(SIXmppMessage.ContentType.TYPE_AUDIO, "fileid", ""));
        msg.audioPath = path;
        return sendFile(msg, path, new BodyMaker() {
            public String body(String fileId) {
                // The size is read at upload time, after the file has been checked to exist.
                return ext(SIXmppMessage.ContentType.TYPE_AUDIO, "fileid", fileId, "filesize", String.valueOf(size(path)));
            }
        });
    }

    public SIXmppMessage sendFileMessage(String to, final String path, SIXmppThreadInfo.Type chatType) {
        final String name = path == null ? "" : new File(path).getName();
        SIXmppMessage msg = newMessage(to, chatType, ext(SIXmppMessage.ContentType.TYPE_FILE, "filename", name));
        msg.filePath = path;
        return sendFile(msg, path, new BodyMaker() {
            public String body(String fileId) {
                return ext(SIXmppMessage.ContentType.TYPE_FILE, "fileid", fileId, "filename", name,
                        "filesize", String.valueOf(size(path)));
            }
        });
    }

    public SIXmppMessage sendImageMessage(String to, String path, final boolean original, SIXmppThreadInfo.Type chatType) {
        SIXmppMessage msg = newMessage(to, chatType, ext(SIXmppMessage.ContentType.TYPE_IMAGE, "fileid", ""));
        msg.imagePath = path;
        msg.thumbnailPath = path;
        return sendFile(msg, path, new BodyMaker() {
            public String body(String fileId) {
                return ext(SIXmppMessage.ContentType.TYPE_IMAGE, "fileid", fileId, "original", original ? "1" : "0");
            }
        });
    }

    public SIXmppMessage sendSnapPicMessage(String to, String path, final int timeLen, SIXmppThreadInfo.Type chatType) {
        SIXmppMessage msg = newMessage(to, chatType, ext(SIXmppMessage.ContentType.TYPE_SNAP_PIC, "fileid", ""));
        msg.imagePath = path;
        msg.thumbnailPath = path;
        return sendFile(msg, path, new BodyMaker() {
            public String body(String fileId) {
                return ext(SIXmppMessage.ContentType.TYPE_SNAP_PIC, "fileid", fileId, "timelen", String.valueOf(timeLen));
            }
        });
    }

    public SIXmppMessage sendTalkPicMessage(String to, String path, final String extInfo, SIXmppThreadInfo.Type chatType) {
        SIXmppMessage msg = newMessage(to, chatType, ext(SIXmppMessage.ContentType.TYPE_TALK_PIC, "fileid", ""));
        msg.imagePath = path;
        return sendFile(msg, path, new BodyMaker() {
            public String body(String fileId) {
                return ext(SIXmppMessage.ContentType.TYPE_TALK_PIC, "fileid", fileId, "ext", extInfo);
            }
        });
    }

    public SIXmppMessage sendVideoMessage(String to, String path, final String extInfo, SIXmppThreadInfo.Type chatType) {
        SIXmppMessage msg = newMessage(to, chatType, ext(SIXmppMessage.ContentType.TYPE_VIDEO, "fileid", ""));
        msg.videoPath = path;
        return sendFile(msg, path, new BodyMaker() {
            public String body(String fileId) {
                return ext(SIXmppMessage.ContentType.TYPE_VIDEO, "fileid", fileId, "ext", extInfo);
            }
        });
    }

    /** Animated emoticon: a local file is uploaded first; anything else is sent as given. */
    public SIXmppMessage sendDynExpMessage(String to, String path, SIXmppThreadInfo.Type chatType, final String extInfo) {
        // Only an existing local file is uploaded; any other path is sent unchanged as the file
        // id, with no upload.
        if (path != null && new File(path).exists()) {
            SIXmppMessage msg = newMessage(to, chatType, ext(SIXmppMessage.ContentType.TYPE_DYN_EXP, "fileid", ""));
            msg.imagePath = path;
            return sendFile(msg, path, new BodyMaker() {
                public String body(String fileId) {
                    return ext(SIXmppMessage.ContentType.TYPE_DYN_EXP, "fileid", fileId, "ext", extInfo);
                }
            });
        }
        return send(newMessage(to, chatType, ext(SIXmppMessage.ContentType.TYPE_DYN_EXP, "fileid", path, "ext", extInfo)), true);
    }

    public SIXmppMessage sendPublicAccountNameCardMessage(String to, String content, String contentJson, SIXmppThreadInfo.Type chatType) {
        return send(newMessage(to, chatType, ext(SIXmppMessage.ContentType.TYPE_PUBLICACCOUNT_NAMECARD,
                "content", content, "json", contentJson)), true);
    }

    public SIXmppMessage sendMusicMessage(String to, String qq, String songName, String singerName, String content,
                                          String trackurl, String musicpic, SIXmppThreadInfo.Type chatType) {
        return send(newMessage(to, chatType, ext(SIXmppMessage.ContentType.TYPE_MUSIC, "qq", qq, "songname", songName,
                "singername", singerName, "content", content, "trackurl", trackurl, "musicpic", musicpic)), true);
    }

    public SIXmppMessage sendLinkMessage(String to, SIXmppMessage.LinkMsgType type, String testImg, String title,
                                         String content, String appleUrl, String androidUrl, String thumbUrl,
                                         String source, SIXmppThreadInfo.Type chatType) {
        return send(newMessage(to, chatType, ext(SIXmppMessage.ContentType.TYPE_LINK_MSG,
                "linktype", type == null ? "" : type.name(), "img", testImg, "title", title, "content", content,
                "appleurl", appleUrl, "androidurl", androidUrl, "thumburl", thumbUrl, "source", source)), true);
    }

    public SIXmppMessage sendImageTextMessage(String to, String title, String urlText, String imageUrl, String jumpUrl,
                                              String jsonZip, String source, SIXmppThreadInfo.Type chatType) {
        return send(newMessage(to, chatType, ext(SIXmppMessage.ContentType.TYPE_IMAGE_TEXT, "title", title,
                "urltext", urlText, "imageurl", imageUrl, "jumpurl", jumpUrl, "json", jsonZip, "source", source)), true);
    }

    public SIXmppMessage sendLocMessage(String to, String content, String lon, String lat, String userImage,
                                        String title, String address, SIXmppThreadInfo.Type chatType) {
        return send(newMessage(to, chatType, ext(SIXmppMessage.ContentType.TYPE_LOC, "content", content, "lon", lon,
                "lat", lat, "userimage", userImage, "title", title, "address", address)), true);
    }

    public SIXmppMessage sendLocMessageNoDB(String to, String content, String lon, String lat, String userImage,
                                            SIXmppThreadInfo.Type chatType) {
        // storeDB false: nothing is written to the store, but status changes are still reported to
        // the listeners.
        return send(newMessage(to, chatType, ext(SIXmppMessage.ContentType.TYPE_LOC, "content", content, "lon", lon,
                "lat", lat, "userimage", userImage)), false);
    }

    /** Conference share (65) to a user or a group. */
    public SIXmppMessage sendConfShare65Msg(String to, SIXmppThreadInfo.Type chatType, String confType, String pwd,
                                            String confId, String creator, String title) {
        return send(newMessage(to, chatType, ext(SIXmppMessage.ContentType.TYPE_CONF_65, "conftype", confType,
                "pwd", pwd, "confid", confId, "creator", creator, "title", title)), true);
    }

    /**
     * Conference call record (179) to toMobile: caller (who invited), callee (who answers), status
     * (CallStatus_conf_*) and the conference ids. The sent copy is stored under the to thread.
     */
    public SIXmppMessage send179Message(String to, String caller, String callee, String callStatus, String confId,
                                        String meetingId, String bizId) {
        SIXmppMessage msg = newMessage(to, SIXmppThreadInfo.Type.P2P, ext(SIXmppMessage.ContentType.TYPE_179,
                "caller", caller, "callee", callee, "status", callStatus, "confid", confId,
                "meetingid", meetingId, "bizid", bizId));
        // A record with the accept status is sent but not stored; every other call status is
        // stored under the to thread.
        return send(msg, !SIXmppMessage.CallStatus_conf_Accept.equals(callStatus));
    }

    // ------------------------------------------------------------------ recall

    /** Recalls one of my messages: sends a TYPE_REPEAL record naming its id. */
    public void repealMessage(final String thread, final String msgId, final boolean isGroup) {
        final SIXmppMessage msg = newMessage(thread, isGroup ? SIXmppThreadInfo.Type.GROUP : SIXmppThreadInfo.Type.P2P,
                ext(SIXmppMessage.ContentType.TYPE_REPEAL, "msgid", msgId));
        final String stanzaId = msg.id;
        repealMessageHashMap.put(stanzaId, thread + "#" + msgId);
        OnconIMCore.getInstance().execBThread(new Runnable() {
            @Override
            public void run() {
                if (!transmit(msg, false)) {
                    repealMessageHashMap.remove(stanzaId);
                }
            }
        });
    }

    /** The server confirmed my recall (receipt or group echo of the recall stanza). */
    public void repealSuccess(String thread, Message packet) {
        // The watchdog for the recall stanza is ended either way; receipts for unknown ids stop
        // here.
        String entry = repealMessageHashMap.remove(packet.getStanzaId());
        OnconIMCore.getInstance().termSendErrThread(packet.getStanzaId(), SIXmppMessage.SendStatus.STATUS_ARRIVED);
        if (entry == null) {
            return;
        }
        // Split at the last '#', so a thread id containing '#' still works: "g#1#abc" gives thread
        // "g#1" and id "abc".
        int sep = entry.lastIndexOf('#');
        String threadId = entry.substring(0, sep);
        String msgId = entry.substring(sep + 1);
        SIXmppMessage recalled = markRecalled(threadId, msgId);
        // When the recalled message is not stored, a minimal message with its id and thread is
        // built, so listeners still hear of the recall.
        if (recalled == null) {
            recalled = new SIXmppMessage();
            recalled.id = msgId;
            recalled.to = threadId;
        }
        recalled.to = threadId;
        recalled.contentType = SIXmppMessage.ContentType.TYPE_REPEAL;
        recalled.sourceType = SIXmppMessage.SourceType.SEND_MESSAGE;
        MsgManager.notifyStatusChanged(recalled, "0", "");
    }

    /** A peer recalled a message in thread: its stored copy becomes a recall notice. */
    public void handleRepeal(String thread, Message packet) {
        // The notice's id is replaced by the recalled message's id; the receipt is sent even when
        // no notice could be built.
        SIXmppMessage notice = OnconIMMessage.createSIXmppMessageBySmackMessage(packet, SIXmppMessage.SourceType.RECEIVE_MESSAGE);
        if (notice != null) {
            // the notice names the recalled message (ImData matches it by id)
            notice.id = OnconIMMessage.parseExtMsg(OnconIMMessage.getMsgBody(packet)).get("msgid");
            markRecalled(thread, notice.id);
            MsgManager.notifyReceiveMessage(thread, notice);
        }
        sendAck(packet);
    }

    /**
     * The stored body is replaced by a recall record naming the same id, in the store and in the
     * returned object; null when the message is not stored.
     */
    private SIXmppMessage markRecalled(String thread, String msgId) {
        SIXmppMessage stored = IMDataDB.getInstance().queryMessageOfThreadById(thread, msgId);
        if (stored != null) {
            String body = ext(SIXmppMessage.ContentType.TYPE_REPEAL, "msgid", msgId);
            IMDataDB.getInstance().updateMessageContent(thread, msgId, body);
            OnconIMMessage.parseMsgBody(stored, body);
        }
        return stored;
    }

    /** Client receipt for a received stanza (same id). */
    public void sendAck(Message packet) {
        // Sent to the sender's bare JID with the received stanza id and a fixed client receipt
        // body; skipped when logged out or the packet has no sender, and send errors are only
        // logged.
        try {
            if (packet == null || packet.getFrom() == null || !ConnectionManager.getInstance().isLoggedIn()) {
                return;
            }
            Message ack = new Message(packet.getFrom().asBareJid(), Message.Type.chat);
            ack.setStanzaId(packet.getStanzaId());
            ack.setBody("server_feedback_client_msg@@@ralreno-oncon@@@v1.0");
            ConnectionManager.getInstance().getConnection().sendStanza(ack);
        } catch (Exception e) {
            Log.w(TAG, "ack", e);
        }
    }

    /** Sends a system record (read receipts etc.) to the 900 channel. */
    public void sendSystem(String body) {
        // Dropped without error while logged out; the record goes to the 900 account on the
        // configured domain as a chat message.
        try {
            if (!ConnectionManager.getInstance().isLoggedIn()) {
                return;
            }
            Message m = new Message(org.jxmpp.jid.impl.JidCreate.entityBareFrom("900@" + com.ralreno.oncon.api.SIXmppAccout.domain),
                    Message.Type.chat);
            m.setBody(body);
            ConnectionManager.getInstance().getConnection().sendStanza(m);
        } catch (Exception e) {
            Log.w(TAG, "system", e);
        }
    }
}
