/*
 * Requests a user's offline summary from the server and parses the XML reply into counts of missed
 * calls and offline messages, plus a list of missed-call entries. The constructor fills in the
 * request parameters; response then streams the reply, and getResult hands back the list. Any
 * parse error resets all three results to null, and the input stream is closed either way.
 */
package com.ralreno.oncon.api.core.sip.http;

import com.ralreno.oncon.api.core.sip.data.MissedCallInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import unnamed.RequestBase;
import unnamed.RequestParam;

/**
 * 离线消息接口
 * 
 */
public class MissedcallManager extends RequestBase {

	public static final String TYPE = "m2d_get_offline_info";

	public String lostcalls;

	public String lostmessages;

	public ArrayList<MissedCallInfo> missedCalls;

	public MissedcallManager(String userID) {
		MissedcallManagerRequest(userID);
	}

	/**
	 * Sets the version, a request id, the type, action "get" and the userid parameter on the base
	 * request, in that order.
	 */
	private void MissedcallManagerRequest(String userID) {
		super.params.put("version", "1.0.1");
		setId();
		setType(TYPE);
		setAction("get");
		setUserId(userID);
	}

	private void setUserId(String userID) {
		super.params.add(new RequestParam("userid", userID));
	}

	/**
	 * 未接来电数量
	 * @return
	 */
	public String getLostcalls() {
		return lostcalls;
	}

	/**
	 * 离线消息条数
	 * @return
	 */
	public String getLostmsgs() {
		return lostmessages;
	}

	@Override
	public Object getResult() {
		return this.missedCalls;
	}

	private void clearResult() {
		lostcalls = null;
		lostmessages = null;
		missedCalls = null;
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
			String caller = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				currentTag = parser.getName();
				if (eventType == XmlPullParser.START_TAG) {
					if ("id".equals(currentTag)) {
						parser.nextText();
					} else if ("lost_calls".equals(currentTag)) {
						// Each lost_calls element starts a fresh list. A calltime read before any
						// lost_calls has no list to join, and the resulting exception falls into
						// the catch that clears all results.
						missedCalls = new ArrayList<MissedCallInfo>();
					} else if ("sum".equals(currentTag)) {
						lostcalls = parser.nextText();
					} else if ("caller".equals(currentTag)) {
						// The caller is taken from the first attribute and kept until the next
						// caller element, so it pairs with every calltime that follows.
						caller = parser.getAttributeValue(0);
					} else if ("calltime".equals(currentTag)) {
						String calltime = parser.nextText();
						MissedCallInfo missedCall = new MissedCallInfo(caller,
								calltime);
						missedCalls.add(missedCall);
					} else if ("lost_messages".equals(currentTag)) {
						lostmessages = parser.nextText();
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			clearResult();
		} catch (IOException e) {
			e.printStackTrace();
			clearResult();
		} catch (Exception e) {
			e.printStackTrace();
			clearResult();
		}finally{
			try {
				instream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
