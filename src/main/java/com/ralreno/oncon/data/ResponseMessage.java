package com.ralreno.oncon.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A command message code: a 4-character command id followed by TLV entries, each a 4-character
 * tag, a 4-digit value length and the value ("0003" + "1009" + "0000" = command 0003 with tag
 * 1009). An unreadable tail ends the list.
 */
public class ResponseMessage {

    public String commandId = "";
    public List<TlvBean> list = new ArrayList<TlvBean>();

    public ResponseMessage(String code) {
        if (code == null || code.length() < 4) {
            return;
        }
        commandId = code.substring(0, 4);
        int i = 4;
        while (i + 8 <= code.length()) {
            String tag = code.substring(i, i + 4);
            int len;
            try {
                len = Integer.parseInt(code.substring(i + 4, i + 8));
            } catch (NumberFormatException e) {
                break;
            }
            if (i + 8 + len > code.length()) {
                break;
            }
            list.add(new TlvBean(tag, code.substring(i + 8, i + 8 + len)));
            i += 8 + len;
        }
    }
}
