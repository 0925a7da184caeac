/*
 * Invitation to a video conference, built from a TYPE_178 packet's signal fields. The constructor
 * reads the caller, the conference, meeting and business ids, and the send time once into final
 * fields, and accepts lower-case or camel-case keys.
 */
package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;

import java.util.HashMap;

/** TYPE_178: an invitation to a video conference (caller, confId, meetingId, bizId, sendTime in ms). */
public class ConfInviteMessage extends ConfMessage {
    public final String caller;
    public final String confId;
    public final String meetingId;
    public final String bizId;
    public final long sendTime;

    public ConfInviteMessage(SIXmppMessage packet, HashMap<String, String> fields) {
        super(packet, fields);
        String c = field("caller");
        // Without a caller field, the packet's sender is used as the caller.
        caller = c != null ? c : StringUtil2.nullToEmpty(packet.from);
        confId = StringUtil2.nullToEmpty(field("confid", "confId"));
        meetingId = StringUtil2.nullToEmpty(field("meetingid", "meetingId"));
        bizId = StringUtil2.nullToEmpty(field("bizid", "bizId"));
        // The send time defaults to the packet time and is replaced by the parsed sendtime when
        // one is present. A non-numeric value keeps the packet time, and " 42 " is trimmed to 42.
        long t = packet.time;
        try {
            String s = field("sendtime", "sendTime");
            if (s != null && s.length() > 0) {
                t = Long.parseLong(s.trim());
            }
        } catch (NumberFormatException e) {
            // the packet time stays
        }
        sendTime = t;
    }
}
