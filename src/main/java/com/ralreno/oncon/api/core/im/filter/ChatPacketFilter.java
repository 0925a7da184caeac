/*
 * Matches chat-type messages except those from 900@ the current SIXmppAccout.domain. The true flag
 * makes the sender check ignore the resource part, so every resource of that account is excluded.
 */
package com.ralreno.oncon.api.core.im.filter;

import com.ralreno.oncon.api.SIXmppAccout;

import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.NotFilter;

import unnamed.JidUtil;
import unnamed.XmppException;

/**
 * 单聊消息过滤器（排除900账号发来的消息）
 *
 */
public class ChatPacketFilter extends AndFilter {

	public ChatPacketFilter() throws XmppException {
		super(MessageTypeFilter.CHAT, new NotFilter(
				new FromMatchesFilter(JidUtil.toJid("900@" + SIXmppAccout
						.domain), true)));
	}

}
