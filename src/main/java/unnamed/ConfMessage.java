package unnamed;

import android.widget.TextView;

import com.ralreno.oncon.api.SIXmppMessage;

/** A conference-related IM message, parsed by ConfMessageParser. Shown as its text in a chat row. */
public class ConfMessage {
    public final SIXmppMessage packet;
    /** The signal's "key=value" fields (empty when the body is plain text). */
    public final java.util.HashMap<String, String> fields;

    public ConfMessage(SIXmppMessage packet, java.util.HashMap<String, String> fields) {
        this.packet = packet;
        this.fields = fields != null ? fields : new java.util.HashMap<String, String>();
    }

    /** The first of the keys the signal has (the IM records write lower case, e.g. "confid"). */
    public String field(String... keys) {
        for (String k : keys) {
            String v = fields.get(k);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The text of a middle tip: its "content" field, else the message body. */
    public String getText() {
        String content = fields.get("content");
        if (content != null) {
            return content;
        }
        return StringUtil2.nullToEmpty(packet.textContent);
    }

    public void showIn(TextView view) {
        view.setText(getText());
    }
}
