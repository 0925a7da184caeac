/*
 * Turns an incoming Smack message into a received SIXmppMessage and hands it to MsgManager, keyed
 * by sender, only when its content type is TYPE_175 or TYPE_178; feedback for the original message
 * is sent in every case.
 */
package com.ralreno.oncon.api.core.im.dealer;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.manager.MsgManager;

import org.jivesoftware.smack.packet.Message;

/**
 * 000通知消息
 *
 */
public class ZZZMsgDealer extends BaseMsgDealer {
	
	@Override
	public void handleMsg(Message message) {
		SIXmppMessage m = OnconIMMessage.createSIXmppMessageBySmackMessage(message,SIXmppMessage.SourceType.RECEIVE_MESSAGE);
		if(SIXmppMessage.ContentType.TYPE_175==m.contentType){
			MsgManager.notifyReceiveMessage(m.from, m);
		} else if(SIXmppMessage.ContentType.TYPE_178==m.contentType){
			MsgManager.notifyReceiveMessage(m.from, m);
		} 
		sendFeedbackMessage(message);
	}
}
