/*
 * Delivers one friend-circle notice to each registered listener through NotiListener2.notifyEvent,
 * which calls both callback names.
 */
package unnamed;

import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;

/** Hands a friend-circle notice to the listeners registered under "LISTENER_FC_NOTI". */
public class NotiDispatcher {

    public static void dispatch(NotiEvent event) {
        if (event == null) {
            return;
        }
        // Iterates over a copy, so a listener that registers or removes listeners during the loop
        // cannot disturb this pass; a throwing listener is logged and the rest still get the
        // event.
        ArrayList<NotiListener2> listeners = new ArrayList<NotiListener2>();
        listeners.addAll(MyApplication.getInstance().<NotiListener2>getListeners("LISTENER_FC_NOTI"));
        for (NotiListener2 l : listeners) {
            if (l != null) {
                try {
                    NotiListener2.notifyEvent(l, event);
                } catch (Exception e) {
                    android.util.Log.w("NotiDispatcher", e);
                }
            }
        }
    }
}
