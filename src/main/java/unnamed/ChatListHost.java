/*
 * Lets a chat screen place a quoted message into its input area.
 */
package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;

/**
 * 聊天界面：长按菜单选“引用”时把该消息放进输入区
 */
public interface ChatListHost {
    void onQuoted(String action, int position, SIXmppMessage message);
}
