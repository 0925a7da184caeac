/*
 * Builds the answer to a conference invitation from an XMPP packet and its parsed field map, then
 * tests whether that answer belongs to a given pending invitation. The caller, callee and status
 * fields prefer the packet's own attribute and fall back to the map. The id fields come only from
 * the map. The constructor passes each fallback value through nullToEmpty, so matches can compare
 * fields with TextUtils.equals without null checks.
 */
package unnamed;

import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppMessage;

import java.util.HashMap;

/** TYPE_179: the answer to a conference invitation (accept, reject, busy, overtime). */
public class ConfStatusMessage extends ConfMessage {
    public final String callStatus;
    public final String caller;
    public final String callee;
    public final String confId;
    public final String meetingId;
    public final String bizId;

    public ConfStatusMessage(SIXmppMessage packet, HashMap<String, String> fields) {
        super(packet, fields);
        // A packet attribute wins only when it is non-empty. An empty or null one falls through to
        // the map lookup, which is tried under both the lowercase and camel-case key.
        callStatus = !TextUtils.isEmpty(packet.callStatus) ? packet.callStatus
                : StringUtil2.nullToEmpty(field("status", "callStatus"));
        caller = !TextUtils.isEmpty(packet.caller) ? packet.caller : StringUtil2.nullToEmpty(field("caller"));
        callee = !TextUtils.isEmpty(packet.callee) ? packet.callee : StringUtil2.nullToEmpty(field("callee"));
        // The conference, meeting and biz ids have no packet attribute, so a missing key is read
        // from the map alone.
        confId = StringUtil2.nullToEmpty(field("confid", "confId"));
        meetingId = StringUtil2.nullToEmpty(field("meetingid", "meetingId"));
        bizId = StringUtil2.nullToEmpty(field("bizid", "bizId"));
    }

    /** Whether this answers the invitation of that caller to that account, conference, meeting and biz id. */
    public boolean matches(String caller, String account, String confId, String meetingId, String bizId) {
        // An answer with no callee matches any account. Otherwise the callee must equal the given
        // account or the session's own mobile. A null id argument is turned into "" first, so an
        // invitation with meetingId null matches an answer that has no meetingid field, because
        // both sides are "".
        return TextUtils.equals(this.caller, caller)
                && (TextUtils.isEmpty(callee) || TextUtils.equals(callee, account)
                        || TextUtils.equals(callee, UserSession.getInstance().getMobile()))
                && TextUtils.equals(this.confId, StringUtil2.nullToEmpty(confId))
                && TextUtils.equals(this.meetingId, StringUtil2.nullToEmpty(meetingId))
                && TextUtils.equals(this.bizId, StringUtil2.nullToEmpty(bizId));
    }
}
