/*
 * Keeps one helper per logged-in account: getInstance compares the account now in UserSession with
 * the one this helper took at construction, and builds a new helper when they differ.
 */
package unnamed;

/**
 * IM 会话帮助：记住当前 IM 会话属于哪个账号。重连前取一次实例，确保它已建立。
 */
public class ImSessionHelper {

    private static ImSessionHelper instance;

    public String account;

    private ImSessionHelper() {
        // Read only once, here; a null current account later keeps this helper rather than
        // replacing it.
        account = UserSession.getInstance().getAccount();
    }

    public static synchronized ImSessionHelper getInstance() {
        String current = UserSession.getInstance().getAccount();
        // A new account gets a new helper.
        if (instance == null || (current != null && !current.equals(instance.account))) {
            instance = new ImSessionHelper();
        }
        return instance;
    }
}
