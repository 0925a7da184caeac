/*
 * Single-method callback that receives the message object whose displayed content changed.
 */
package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;

/**
 * 一条消息的内容（如译文）变化了
 */
public interface MessageUpdateListener {
    void onMessageUpdated(SIXmppMessage message);
}
