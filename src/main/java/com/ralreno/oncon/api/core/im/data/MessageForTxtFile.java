package com.ralreno.oncon.api.core.im.data;

/**
 * One message record returned by the packet server (confirmPay), stored through
 * OnconIMMessageFromTxt.createSIXmppFromTxt.
 */
public class MessageForTxtFile {
    public String messageId;
    public String from;
    public String to;
    public String body;
    public String time;
}
