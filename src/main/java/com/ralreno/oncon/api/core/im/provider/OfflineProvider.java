/*
 * Turns an incoming offline extension element into an OfflinePacket whose offline field holds the
 * element's value attribute.
 */
package com.ralreno.oncon.api.core.im.provider;

import com.ralreno.oncon.api.core.im.packet.OfflinePacket;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OfflineProvider extends ExtensionElementProvider<OfflinePacket> {

	@Override
	public OfflinePacket parse(XmlPullParser parser, int initialDepth)
			throws XmlPullParserException, IOException, SmackException {
		OfflinePacket iq = new OfflinePacket();
		// A missing value attribute yields null here, overwriting the default "1".
		iq.offline = parser.getAttributeValue("", "value");
		return iq;
	}

}
