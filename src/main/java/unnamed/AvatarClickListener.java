/*
 * Resends a failed outgoing text message when its error icon is clicked. The row index is read
 * from the view's tag, and the message is checked and marked as a draft. It is then passed, as the
 * same object, to OnconIMCore on a new thread.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;

import java.util.List;

/**
 * 点击发送失败图标：重新发送该条文字消息（消息对象复用，状态改为发送中）。
 * 行的位置在视图的 tag_position。
 */
public class AvatarClickListener implements View.OnClickListener {

    public Context context;
    public List<SIXmppMessage> messages;
    public String chatId;
    public SIXmppThreadInfo.Type type;

    public AvatarClickListener(Context context, List<SIXmppMessage> messages, String chatId, SIXmppThreadInfo.Type type) {
        this.context = context;
        this.messages = messages;
        this.chatId = chatId;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(R.id.tag_position);
        if (!(tag instanceof Integer)) {
            return;
        }
        int position = (Integer) tag;
        // A stale tag after the list shrank must not index past the end.
        if (position < 0 || position >= messages.size()) {
            return;
        }
        final SIXmppMessage message = messages.get(position);
        // Only a failed, sent, text message is resent; any other row ignores the click.
        if (message == null || message.status != SIXmppMessage.SendStatus.STATUS_ERROR
                || message.sourceType != SIXmppMessage.SourceType.SEND_MESSAGE
                || message.contentType != SIXmppMessage.ContentType.TYPE_TEXT) {
            return;
        }
        // oldStatus keeps STATUS_ERROR before the status changes.
        message.oldStatus = message.status;
        message.status = SIXmppMessage.SendStatus.STATUS_DRAFT;
        v.setVisibility(View.GONE);
        new Thread() {
            @Override
            public void run() {
                // Because the message object is reused, the list entry is the one the core works
                // on.
                OnconIMCore.getInstance().sendTextMessage(chatId, message.textContent, type, message);
            }
        }.start();
    }
}
