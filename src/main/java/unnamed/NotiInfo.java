package unnamed;

/** Unread friend-circle notices: count as text. */
public class NotiInfo {
    public String count;
    public String lastOperator;
}
