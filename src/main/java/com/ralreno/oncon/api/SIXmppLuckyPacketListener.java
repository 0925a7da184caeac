/*
 * Callbacks for lucky-packet notices with one method per notice class (send, overtime, enter
 * account, disburse); each receives its own message type, so an implementation never has to
 * inspect a shared message to tell the kinds apart.
 */
package com.ralreno.oncon.api;

import com.ralreno.oncon.api.core.im.message.LuckyPackeDisburseMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeEnterAccountMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeOvertimeMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;

/** Lucky packet notices (ext type 1001). */
public interface SIXmppLuckyPacketListener {
    void luckyPacketMessageSend(LuckyPackeSendMessage message);

    void luckyPacketMessageOvertime(LuckyPackeOvertimeMessage message);

    void luckyPacketMessageEnterAccount(LuckyPackeEnterAccountMessage message);

    void luckyPacketMessageDisburse(LuckyPackeDisburseMessage message);
}
