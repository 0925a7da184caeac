/*
 * Serializable model of one chat message as stored and displayed. The wire body stays in
 * textContent, while contentType, file ids, call fields and nickname are filled from it by
 * OnconIMMessage.parseMsgBody; the string constants are the values the flag and call-status fields
 * take. ContentType maps each extension type code to an enum value, with lucky-packet kinds told
 * apart by a dotted type.subtype code. downloadFile fetches an attachment on a background thread
 * and writes the local path back into this object before calling the listener.
 */
package com.ralreno.oncon.api;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;

import java.io.File;
import java.io.Serializable;

import unnamed.StoragePaths;

/**
 * One IM message as the app stores and shows it. The raw wire body is kept in textContent
 * (plain text, or an "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=N|||k=v" record); the other
 * fields are filled from it by OnconIMMessage.parseMsgBody.
 */
public class SIXmppMessage implements Serializable {

    /**
     * A fixed serial id keeps serialized copies readable across compatible class changes; changing
     * it makes stored copies fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    // 新消息标记 / 已点击标记
    public static final String NewMsgFlag_Y = "1";
    public static final String NewMsgFlag_N = "0";
    public static final String Clicked_Y = "1";
    public static final String Clicked_N = "0";

    // 电话 (180) 状态
    public static final String CallStatus_NoConnect = "0";
    public static final String CallStatus_NoResponse = "1";
    public static final String CallStatus_Cancel = "2";
    public static final String CallStatus_Busy = "3";
    public static final String CallStatus_Reject = "4";
    public static final String CallStatus_Connected = "5";

    // 会议邀请 (179) 状态
    public static final String CallStatus_conf_Accept = "conf_accept";
    public static final String CallStatus_conf_Reject = "conf_reject";
    public static final String CallStatus_conf_Busy = "conf_busy";
    public static final String CallStatus_conf_Overtime = "conf_overtime";

    /**
     * Content types. code is the "type" value of the extension body; TYPE_TEXT has none (plain
     * body). The order is stored in the database (ordinal), so new values go at the end.
     */
    public enum ContentType {
        /**
         * TYPE_TEXT has a null code, so fromCode can never return it and typeValue gives null for
         * it; a plain body reaches TYPE_TEXT only through the codec's fallback branch.
         */
        TYPE_TEXT(null),
        TYPE_IMAGE("1"),
        TYPE_AUDIO("2"),
        TYPE_VIDEO("3"),
        TYPE_FILE("4"),
        TYPE_LOC("5"),
        TYPE_INTERCOM("6"),
        TYPE_SNAP_PIC("7"),
        TYPE_TALK_PIC("8"),
        TYPE_APP_NOTI("9"),
        TYPE_APP_MSG("10"),
        TYPE_DYN_EXP("11"),
        TYPE_NEWS("12"),
        TYPE_MUSIC("13"),
        TYPE_IMAGE_TEXT("14"),
        TYPE_SYSTEM("15"),
        TYPE_PUBLICACCOUNT_NAMECARD("16"),
        TYPE_PUBLICACCOUNT_SYS_NOTI("17"),
        TYPE_HTML_TEXT("18"),
        TYPE_HTML_TEXT_2("19"),
        TYPE_HTML_TEXT_GENERAL("20"),
        TYPE_FRIENDCIRCLE_NOTI("21"),
        TYPE_VIDEO_CONF("22"),
        TYPE_LINK_MSG("24"),
        TYPE_WEBPAGE("26"),
        TYPE_WEBPAGE2("27"),
        TYPE_POPUP("28"),
        TYPE_GROUP_TASK("29"),
        TYPE_GROUP_TASK_OTHER("30"),
        TYPE_TEAM("32"),
        TYPE_MESSAGE_RECORD("33"),
        TYPE_ORDER_APP("34"),
        TYPE_CHANGE_ENTER_CONTACT("35"),
        TYPE_CHANGE_SKIN("36"),
        TYPE_CHANGE_WEBAPP("38"),
        TYPE_CHANGE_IMMOREFUNC("39"),
        TYPE_LOGIN("40"),
        TYPE_41("41"),
        TYPE_INVOKE_OFFLINE_WEBAPP("42"),
        Type_SecretChat_Tip("43"),
        TYPE_LOGOUT("44"),
        TYPE_CONFERENCE("48"),
        TYPE_50_MIDDLE_TIP("50"),
        TYPE_50_WINDOW_TOP_RIGHT("51"),
        TYPE_50_dialogbox("52"),
        TYPE_CONFMNG("55"),
        TYPE_CONF_LIVE("56"),
        TYPE_REPEAL("58"),
        TYPE_LIVE_OP("60"),
        TYPE_LIVE_OP_61("61"),
        TYPE_LIVE_START_AND_END("62"),
        TYPE_CONF_64("64"),
        TYPE_CONF_65("65"),
        TYPE_CONF_66("66"),
        TYPE_LIVE_67("67"),
        TYPE_70("70"),
        TYPE_71("71"),
        TYPE_108("108"),
        TYPE_150_MIDDLE_TIP("150"),
        TYPE_150_WINDOW_TOP_RIGHT("151"),
        TYPE_150_dialogbox("152"),
        TYPE_175("175"),
        TYPE_176("176"),
        TYPE_178("178"),
        TYPE_179("179"),
        TYPE_180("180"),
        TYPE_SIP_CALL("181"),
        Type_194("194"),
        Type_195("195"),
        Type_196("196"),
        /**
         * Lucky-packet codes join type 1001 and a subtype with a dot; fromCode builds the same
         * key, so type "1001" with subtype "8" finds TYPE_LUCKY_PACKET_SEND.
         */
        TYPE_LUCKY_PACKET_SEND("1001.8"),
        TYPE_LUCKY_PACKET_RECEIVE("1001.9"),
        TYPE_LUCKY_PACKET_REFUND("1001.10"),
        TYPE_LUCKY_PACKET_EXPIRE("1001.11"),
        TYPE_LUCKY_PACKET_ENTRY_RESULT("1001.12");

        public final String code;

        ContentType(String code) {
            this.code = code;
        }

        /** The "type" value written in the body (for lucky packets "1001"). */
        public String typeValue() {
            if (code == null) {
                return null;
            }
            // The subtype is cut off: "1001.10" has its dot at index 4 and gives "1001", while
            // "12" has no dot and is returned whole.
            int dot = code.indexOf('.');
            return dot < 0 ? code : code.substring(0, dot);
        }

        /** Finds the type of an extension body's type (and subtype, for 1001); null if unknown. */
        public static ContentType fromCode(String type, String subtype) {
            if (type == null) {
                return null;
            }
            // Only type 1001 uses the subtype; for any other type the subtype is ignored, so type
            // "1" gives TYPE_IMAGE whatever subtype is sent. Type 1001 with a null subtype builds
            // "1001.null", which matches nothing and returns null.
            String key = "1001".equals(type) ? type + "." + subtype : type;
            // A linear scan over all values; each code appears once, so at most one value can
            // match.
            for (ContentType t : values()) {
                if (key.equals(t.code)) {
                    return t;
                }
            }
            return null;
        }
    }

    public enum SourceType {
        SEND_MESSAGE, RECEIVE_MESSAGE, SYSTEM_MESSAGE
    }

    public enum SendStatus {
        STATUS_DRAFT, STATUS_SENT, STATUS_ARRIVED, STATUS_READED, STATUS_ERROR, STATUS_NULL
    }

    public enum UrgeStatus {
        URGE_NULL, URGE, URGE_ARRIVED
    }

    public enum Device {
        DEVICE_UNKNOWN, DEVICE_ANDROID, DEVICE_IOS, DEVICE_PC, DEVICE_WEB
    }

    public enum DownloadType {
        TYPE_IMAGE, TYPE_THUMBNAIL, TYPE_AUDIO, TYPE_VIDEO, TYPE_FILE
    }

    /** Kinds of link messages (sendLinkMessage). */
    public enum LinkMsgType {
        WEB, APP, NEWS
    }

    public interface OnDownloadFileFinishListener {
        void onDownloadFinish(SIXmppMessage msg, boolean isSuccess);
    }

    public String id;
    public String from;
    public String to;
    public String nickname;
    public long time;
    public long time4show;
    /**
     * These defaults describe an incoming plain-text P2P message with no send status, which is
     * what a message keeps until a builder or the body parser changes them.
     */
    public ContentType contentType = ContentType.TYPE_TEXT;
    public SourceType sourceType = SourceType.RECEIVE_MESSAGE;
    public SendStatus status = SendStatus.STATUS_NULL;
    public SendStatus oldStatus = SendStatus.STATUS_NULL;
    public UrgeStatus urgestatus = UrgeStatus.URGE_NULL;
    public SIXmppThreadInfo.Type chatType = SIXmppThreadInfo.Type.P2P;
    public Device device = Device.DEVICE_UNKNOWN;

    /** Wire body as received or sent. */
    public String textContent;
    /** Payload after the extension header ("k=v|||k=v"), e.g. a conference signal. */
    public String deTextContent;
    public String textTranslation;
    public SIXmppMessage quoteMsg;

    public String newMsgFlag = NewMsgFlag_N;
    public String clicked = Clicked_N;

    public String imageFileId;
    public String imagePath;
    public String thumbnailPath;
    public String audioFileId;
    public String audioPath;
    public int audioTimeLen;
    public String videoFileId;
    public String videoPath;
    public String fileId;
    public String fileName;
    public String filePath;
    public long fileSize;
    public int snapTimeLen;

    // 179/180 calls
    public String caller;
    public String callee;
    /**
     * Set by the codec from whether the local user is the caller, independently of sourceType.
     */
    public SourceType callDirection = SourceType.RECEIVE_MESSAGE;
    public String callStatus;

    // group read state
    public String read_ids;
    public String noread_count;

    /** Set when the stanza carried the jabber:x:lastoffline marker. */
    public boolean lastOffline;

    public SIXmppMessage() {
    }

    public String getAudioPath() {
        return audioPath;
    }

    public boolean isLastOffline() {
        return lastOffline;
    }

    /**
     * Downloads the message's file from the file server into the app's storage, sets the local
     * path and calls the listener on the downloading thread.
     */
    public void downloadFile(final Context context, final DownloadType type, final OnDownloadFileFinishListener listener) {
        final String fid;
        final String dir;
        // Picks the file id and target directory by download type; TYPE_IMAGE and TYPE_THUMBNAIL
        // both take the default branch, so a thumbnail download also fetches imageFileId.
        switch (type) {
            case TYPE_AUDIO:
                fid = audioFileId;
                dir = StoragePaths.getAudioDir();
                break;
            case TYPE_VIDEO:
                fid = videoFileId;
                dir = StoragePaths.getVideoDir();
                break;
            case TYPE_FILE:
                fid = fileId;
                dir = StoragePaths.getImageDir();
                break;
            default:
                fid = imageFileId;
                dir = StoragePaths.getImageDir();
                break;
        }
        // Each call starts a new thread, so the path fields below are written off the caller's
        // thread and the listener runs on that thread too; UI code has to switch threads itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                // An empty or null file id skips the download and reports failure, since ok stays
                // false.
                if (!TextUtils.isEmpty(fid)) {
                    // The local name is the last path segment of the file id, joined to dir with
                    // no separator added, so the full path relies on dir ending in one; a file id
                    // "g/M00/ab.jpg" yields "ab.jpg".
                    String name = new File(fid).getName();
                    String dst = dir + name;
                    new File(dir).mkdirs();
                    // Only a result of 0 counts as success; any other result leaves every path
                    // field unchanged.
                    ok = new FastdfsHttp().downloadFile(fid, dst) == 0;
                    if (ok) {
                        switch (type) {
                            case TYPE_AUDIO:
                                audioPath = dst;
                                break;
                            case TYPE_VIDEO:
                                videoPath = dst;
                                break;
                            case TYPE_FILE:
                                filePath = dst;
                                break;
                            default:
                                // Image and thumbnail downloads point both imagePath and
                                // thumbnailPath at the same downloaded file.
                                imagePath = dst;
                                thumbnailPath = dst;
                                break;
                        }
                    }
                }
                // The listener is optional and is called exactly once per download, on success and
                // on failure alike.
                if (listener != null) {
                    listener.onDownloadFinish(SIXmppMessage.this, ok);
                }
            }
        }).start();
    }
}
