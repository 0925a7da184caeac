package unnamed;

import java.util.HashMap;

/**
 * Extra line shown under a thread (e.g. a running group conference), parsed from a TYPE_176
 * message by ExtraInfoParser.
 */
public class ChatExtraInfo {
    public String threadId;
    public String messageId;
    public long time;
    public HashMap<String, String> values = new HashMap<String, String>();
}
