/*
 * Turns an IM message into the matching ConfMessage type. It first parses the body's extension
 * fields with OnconIMMessage.parseExtMsg, then picks the class by content type. Every result has a
 * non-null field map.
 */
package unnamed;

import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;

import java.util.HashMap;

/**
 * Reads a conference IM message by its content type: TYPE_178 invite, TYPE_179 answer,
 * TYPE_POPUP popup, and otherwise (middle tips) a plain ConfMessage.
 */
public class ConfMessageParser {

    public static ConfMessage parse(SIXmppMessage message) {
        HashMap<String, String> fields = null;
        // An empty body or a parse error gives an empty map, so a plain-text tip still becomes a
        // ConfMessage whose getText falls back to the body.
        if (!TextUtils.isEmpty(message.textContent)) {
            try {
                fields = OnconIMMessage.parseExtMsg(message.textContent);
            } catch (Exception e) {
                fields = null;
            }
        }
        if (fields == null) {
            fields = new HashMap<>();
        }
        // The content type alone decides the class; any other type is not rejected but becomes a
        // plain ConfMessage.
        if (SIXmppMessage.ContentType.TYPE_178 == message.contentType) {
            return new ConfInviteMessage(message, fields);
        } else if (SIXmppMessage.ContentType.TYPE_179 == message.contentType) {
            return new ConfStatusMessage(message, fields);
        } else if (SIXmppMessage.ContentType.TYPE_POPUP == message.contentType) {
            return new ConferencePopup(message, fields);
        }
        return new ConfMessage(message, fields);
    }
}
