/*
 * Builds a ChatExtraInfo for a thread from a message, copying its id and time and adding the
 * key-value pairs that OnconIMMessage.parseExtMsg reads from its text body.
 */
package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;

/** Builds the thread's extra info from a TYPE_176 message body. */
public class ExtraInfoParser {

    public static ChatExtraInfo parse(String threadId, SIXmppMessage message) {
        // A missing message or text body gives null, not an empty info.
        if (message == null || message.textContent == null) {
            return null;
        }
        ChatExtraInfo info = new ChatExtraInfo();
        info.threadId = threadId;
        info.messageId = message.id;
        info.time = message.time;
        info.values.putAll(OnconIMMessage.parseExtMsg(message.textContent));
        return info;
    }
}
