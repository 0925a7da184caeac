/*
 * Only holds the listener interface; it has no state or behavior of its own.
 */
package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;

import java.util.HashMap;

/**
 * IM 批量收取消息的回调
 */
public class ImCallback {

    public interface Listener {
        /** 本批消息处理完 */
        void onDone();

        /** 本批收到的消息，按消息 id */
        void onMessages(HashMap<String, SIXmppMessage> incomingMessages);
    }
}
