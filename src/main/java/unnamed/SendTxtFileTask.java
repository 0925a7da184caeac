package unnamed;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMMessageFromTxt;
import com.ralreno.oncon.api.core.im.data.MessageForTxtFile;
import com.ralreno.oncon.api.core.im.manager.MsgManager;

import java.util.List;

/**
 * Stores the chat messages the packet server made for a paid packet (confirmPay's txtFiles) and
 * tells the receive listeners, so the packet shows in its chat. Runs on its own thread.
 */
public class SendTxtFileTask implements Runnable {
    public List<MessageForTxtFile> files;

    public SendTxtFileTask(List<MessageForTxtFile> files) {
        this.files = files;
    }

    @Override
    public void run() {
        if (files == null) {
            return;
        }
        for (MessageForTxtFile file : files) {
            try {
                // null when already stored, an empty ext type, or no user logged in
                SIXmppMessage message = OnconIMMessageFromTxt.createSIXmppFromTxt(file);
                if (message == null) {
                    continue;
                }
                // Sent messages and group messages belong to the thread of "to", others to "from".
                boolean toThread = message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE
                        || message.chatType == SIXmppThreadInfo.Type.GROUP;
                MsgManager.getInstance().syncMsg(message, message.chatType, toThread);
                String threadId = toThread ? message.to : message.from;
                MsgManager.notifyReceiveMessage(threadId, message);
            } catch (Throwable e) {
                Log.error(e);
            }
        }
    }
}
