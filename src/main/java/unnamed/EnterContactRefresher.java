/*
 * Tells every listener registered under the sync key, on the calling thread, that enterprise
 * contacts changed, always passing true.
 */
package unnamed;

import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;

/** Enterprise contacts changed on the server: tells the "LISTENER_SYNC_ENTER_CONTACTS" listeners. */
public class EnterContactRefresher {

    public static void refresh() {
        // Iterating over a copy keeps this loop stable even if a listener's callback changes the
        // registered list.
        ArrayList<EnterContactsListener> listeners = new ArrayList<EnterContactsListener>();
        listeners.addAll(MyApplication.getInstance().<EnterContactsListener>getListeners("LISTENER_SYNC_ENTER_CONTACTS"));
        for (EnterContactsListener l : listeners) {
            if (l != null) {
                l.onEnterContactsSync(true);
            }
        }
    }
}
