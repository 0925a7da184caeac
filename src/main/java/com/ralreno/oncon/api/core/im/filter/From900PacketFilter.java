/*
 * Matches only chat-type messages sent from 900@ the account domain, from any resource. The domain
 * is read once, when the filter is constructed.
 */
package com.ralreno.oncon.api.core.im.filter;

import com.ralreno.oncon.api.SIXmppAccout;

import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;

import unnamed.JidUtil;
import unnamed.XmppException;

/**
 * 900账号单聊消息过滤器
 *
 */
public class From900PacketFilter extends AndFilter {

	public From900PacketFilter() throws XmppException {
		super(MessageTypeFilter.CHAT,
				new FromMatchesFilter(JidUtil.toJid("900@" + SIXmppAccout
						.domain), true));
	}

}
