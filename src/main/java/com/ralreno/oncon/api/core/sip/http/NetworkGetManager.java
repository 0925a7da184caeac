/*
 * Asks the server for the user's network type and parses the XML reply into a status string and a
 * network string; getResult returns the network string. Both fields stay null until a reply is
 * parsed, are left unchanged if the stream is null, and are reset to null when parsing fails.
 */
package com.ralreno.oncon.api.core.sip.http;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import unnamed.RequestBase;
import unnamed.RequestParam;

/**
 * 网络类型获取接口
 * 
 */
public class NetworkGetManager extends RequestBase {

	public static final String TYPE = "m1_network_get";
	public String status;
	public String network;
	
	public NetworkGetManager(String userID) {
		MissedcallManagerRequest(userID);
	}

	/**
	 * Fills the base request with the version, a request id, the type, action "request" and the
	 * userid, in that order.
	 */
	private void MissedcallManagerRequest(String userID) {
		super.params.put("version", "1.0.1");
		setId();
		setType(TYPE);
		setAction("request");
		setUserId(userID);
	}

	private void setUserId(String userID) {
		super.params.add(new RequestParam("userid", userID));
	}
	
	public String getStatus(){
		return status;
	}
	
	public String getNetwork(){
		return network;
	}

	@Override
	public Object getResult() {
		return this.network;
	}

	@Override
	public void response(InputStream instream) {
		if(instream == null){
			return;
		}
		try {
			XmlPullParserFactory xpf = XmlPullParserFactory.newInstance();
			XmlPullParser parser = xpf.newPullParser();
			parser.setInput(instream, "utf-8");

			int eventType = parser.getEventType();
			String currentTag = null;
			// Only start tags are examined. nextText leaves the parser on the element's end tag,
			// and next moves on from there.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				currentTag = parser.getName();
				if (eventType == XmlPullParser.START_TAG) {
					if ("id".equals(currentTag)) {
						// the id element is ignored
					} else if ("status".equals(currentTag)) {
						status = parser.nextText();
					} else if ("network".equals(currentTag)) {
						network = parser.nextText();
					} 
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			status = null;
			network = null;
			e.printStackTrace();
		} catch (IOException e) {
			status = null;
			network = null;
			e.printStackTrace();
		} catch (Exception e) {
			status = null;
			network = null;
			e.printStackTrace();
		}finally{
			try {
				instream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
