/*
 * A bubble view shows whatever message it is given through setMessage.
 */
package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;

/**
 * 显示一条消息内容的气泡视图
 */
public interface IMessageView {
    void setMessage(SIXmppMessage message);
}
