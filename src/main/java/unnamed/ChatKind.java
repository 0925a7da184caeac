package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/** One conversation in the thread list: id, name, kind, cached messages and unread state. */
public class ChatKind {

    /** Same order as SIXmppThreadInfo.Type (ImData maps them by ordinal). */
    public enum ChatType {
        P2P, GROUP, BATCH
    }

    public String id;
    public String nickname;
    public ChatType chatType;
    public final List<SIXmppMessage> messages;
    public final AtomicInteger newMsgCount = new AtomicInteger(0);
    /** The same counter as newMsgCount. */
    public final AtomicInteger unreadCount = newMsgCount;
    public final AtomicBoolean atFlag = new AtomicBoolean(false);
    /** The same flag as atFlag. */
    public final AtomicBoolean atMe = atFlag;
    public ChatExtraInfo extInfo;
    public int intercomCount;
    public final ArrayList<String> intercomMembers = new ArrayList<String>();

    public ChatKind(String id, String nickname, List<SIXmppMessage> messages, ChatType chatType) {
        this.id = id;
        this.nickname = nickname;
        this.messages = messages == null ? new ArrayList<SIXmppMessage>() : messages;
        this.chatType = chatType;
    }

    public String getId() {
        return id;
    }

    public String getThreadId() {
        return id;
    }

    public String getName() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public List<SIXmppMessage> getMessages() {
        return messages;
    }

    public synchronized void addMessage(SIXmppMessage message) {
        messages.add(message);
    }

    /** The newest message by time (workers may append them out of order); of equal times the last appended. */
    public synchronized SIXmppMessage getLatestMessage() {
        SIXmppMessage latest = null;
        for (SIXmppMessage m : messages) {
            if (m != null && (latest == null || m.time >= latest.time)) {
                latest = m;
            }
        }
        return latest;
    }

    public int getIntercomCount() {
        return intercomCount;
    }

    public void setIntercomCount(int intercomCount) {
        this.intercomCount = intercomCount;
    }

    public ArrayList<String> getIntercomMembers() {
        return intercomMembers;
    }
}
