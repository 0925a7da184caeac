package com.ralreno.oncon.api.core.im.packet;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;

public class LastOfflinePacket implements ExtensionElement {

	public String lastoffline = "1";
	
	public static String getLastOfflineByMessage(Message message){
		LastOfflinePacket lastofflinePacket=(LastOfflinePacket)message.getExtension("x", "jabber:x:lastoffline");
		if(lastofflinePacket==null){
			return null;
		}
		return lastofflinePacket.lastoffline;
	}
	
	@Override
	public CharSequence toXML(String arg0) {
		StringBuffer buf = new StringBuffer();
		buf.append('<').append(getElementName())
		.append(" xmlns=\"")
		.append(getNamespace())
		.append("\" value=\"").append(lastoffline).append("\">")
		 .append("</x>");
		return buf.toString();
	}
	
    /**
     * Element's XML name.
     */
    private static final String ELEMENT_NAME = "x";
    
	/**
	 * Returns the XML element name of the extension sub-packet root element.
	 * Always returns "x"
	 *
	 * @return the XML element name of the packet extension.
	 */
	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	/**
	 * Returns the XML namespace of the extension sub-packet root element.
	 * Always returns "jabber:x:lastoffline"
	 *
	 * @return the XML namespace of the packet extension.
	 */
	@Override
	public String getNamespace() {
		return "jabber:x:lastoffline";
	}
	
}
