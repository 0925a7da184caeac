package unnamed;

/** A filter tab of the conversation list: label, value and the text shown when it is empty. */
public class MsgCategory {
    public String label;
    public String value;
    public String emptyDesc;
}
