package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ralreno.oncon.api.core.util.network.NetworkManager;
import com.ralreno.oncon.application.MyApplication;

/**
 * While the IM data hub lives, network changes are passed to the IM core (NetworkManager wakes
 * the heartbeat and re-registers the push token).
 */
public class ImLifecycle {

    private static NetworkManager receiver;

    public static synchronized void start() {
        if (receiver != null) {
            return;
        }
        Context context = MyApplication.getInstance();
        receiver = new NetworkManager();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, filter);
    }

    public static synchronized void stop() {
        if (receiver == null) {
            return;
        }
        try {
            MyApplication.getInstance().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // already unregistered
        }
        receiver = null;
    }
}
