package com.ralreno.oncon.api.core.im.packet;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;

public class OfflinePacket implements ExtensionElement{

	public String offline="1";
	
	public static String getOfflineByMessage(Message message){
		OfflinePacket offlinePacket=(OfflinePacket)message.getExtension("x", "jabber:x:offline");
		if(offlinePacket==null){
			return "0";
		}
		return offlinePacket.offline;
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
	public String getElementName()
	{
		return ELEMENT_NAME;
	}

	/**
	 * Returns the XML namespace of the extension sub-packet root element.
	 * Always returns "jabber:x:offline"
	 *
	 * @return the XML namespace of the packet extension.
	 */
	@Override
	public String getNamespace()
	{
		return "jabber:x:offline";
	}

	@Override
	public CharSequence toXML(String enclosingNamespace) {
		StringBuffer buf = new StringBuffer();
		buf.append('<').append(getElementName()).append(" xmlns=\"")
				.append(getNamespace()).append("\" value=\"").append(offline)
				.append("\">").append("</x>");
		return buf.toString();
	}
	
}
