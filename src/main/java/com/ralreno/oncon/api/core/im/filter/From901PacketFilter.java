/*
 * Matches chat-type messages sent from 901@ the account domain, ignoring the resource part. The
 * domain is read when the filter is built, so a later change to it does not affect an existing
 * filter.
 */
package com.ralreno.oncon.api.core.im.filter;

import com.ralreno.oncon.api.SIXmppAccout;

import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;

import unnamed.JidUtil;
import unnamed.XmppException;

/**
 * 901账号单聊消息过滤器
 *
 */
public class From901PacketFilter extends AndFilter {

	public From901PacketFilter() throws XmppException {
		super(MessageTypeFilter.CHAT,
				new FromMatchesFilter(JidUtil.toJid("901@" + SIXmppAccout
						.domain), true));
	}

}
