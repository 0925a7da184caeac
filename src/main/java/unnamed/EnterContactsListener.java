package unnamed;

/** Registered under "LISTENER_SYNC_ENTER_CONTACTS"; told when the enterprise contacts changed. */
public interface EnterContactsListener {
    void onEnterContactsSync(boolean isEnter);
}
