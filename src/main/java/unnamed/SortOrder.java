/*
 * Orders chats with pinned ones first, then newest last message first within each group.
 */
package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;

import java.util.Comparator;

/**
 * 会话排序：置顶的在前，其次按最后一条消息时间从新到旧
 */
public class SortOrder implements Comparator<ChatKind> {

    @Override
    public int compare(ChatKind a, ChatKind b) {
        boolean topA = isTop(a);
        boolean topB = isTop(b);
        if (topA != topB) {
            return topA ? -1 : 1;
        }
        // The arguments are swapped to sort in descending order. A chat without a latest message
        // counts as time 0, so it follows every chat that has one; a chat at time 1000 sorts
        // before one at 0.
        return Long.compare(lastTime(b), lastTime(a));
    }

    private static boolean isTop(ChatKind kind) {
        // A failed pin lookup counts as not pinned rather than breaking the sort.
        try {
            return ImData.getInstance().isThreadTop(kind);
        } catch (Throwable e) {
            return false;
        }
    }

    private static long lastTime(ChatKind kind) {
        SIXmppMessage latest = kind.getLatestMessage();
        return latest == null ? 0 : latest.time;
    }
}
