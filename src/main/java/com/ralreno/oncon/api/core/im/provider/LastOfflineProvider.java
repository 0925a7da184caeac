/*
 * Builds a LastOfflinePacket from an incoming extension element by copying the element's value
 * attribute into the packet's lastoffline field; nothing else from the element is read.
 */
package com.ralreno.oncon.api.core.im.provider;

import com.ralreno.oncon.api.core.im.packet.LastOfflinePacket;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LastOfflineProvider extends ExtensionElementProvider<LastOfflinePacket> {

	@Override
	public LastOfflinePacket parse(XmlPullParser parser, int initialDepth)
			throws XmlPullParserException, IOException, SmackException {
		LastOfflinePacket iq = new LastOfflinePacket();
		// When the value attribute is absent, the parser gives null, which replaces the packet's
		// default of "1".
		iq.lastoffline = parser.getAttributeValue("", "value");
		return iq;
	}

}
