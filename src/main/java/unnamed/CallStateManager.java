/*
 * Decides whether the user is busy from three sources: the phone's call state, a call state synced
 * over IM, and the Linphone call count. Changes from either of the first two go through
 * notifyState, which reports "busy" or "idle" to the shared listeners. registerListener must run
 * before phone state is followed, and unregisterListener undoes it.
 */
package unnamed;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 通话状态：本机电话状态（TelephonyManager）和 IM 同步来的他端通话状态。
 * 正在通话时 isBusy 为 true，会议邀请据此回复忙。
 */
public class CallStateManager {

    /**
     * 通话状态、会议群变化的监听者，默认不处理
     */
    public interface StateListener {
        default void onCallStateChanged(String state) {
        }

        default void onGroupChanged(String groupId, String groupName) {
        }

        default void onMembersChanged(String groupId, String groupName, List<ConfMember> confMembers) {
        }
    }

    public static final String STATE_IDLE = "idle";
    public static final String STATE_BUSY = "busy";

    private static CallStateManager instance;
    /**
     * Static, so it is shared by every caller; every access locks on the list itself.
     */
    private static final List<StateListener> listeners = new ArrayList<StateListener>();

    /**
     * Starts idle, and only the PhoneStateListener callback changes it.
     */
    public int phoneState = TelephonyManager.CALL_STATE_IDLE;
    /** 通话状态同步消息（nu sync）里的状态，"1" 表示他端在通话中 */
    public String syncedState = "0";
    public PhoneStateListener phoneListener;

    public static synchronized CallStateManager getInstance() {
        if (instance == null) {
            instance = new CallStateManager();
        }
        return instance;
    }

    public static void addStateListener(StateListener listener) {
        synchronized (listeners) {
            // Null and duplicate listeners are ignored, so each listener is told once per change.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void removeStateListener(StateListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Starts following the phone's call state.
     */
    public static void registerListener() {
        final CallStateManager manager = getInstance();
        // Registers only once; later calls return while a listener is held.
        if (manager.phoneListener != null) {
            return;
        }
        try {
            TelephonyManager tm = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            manager.phoneListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String phoneNumber) {
                    // Each phone change reports the combined busy state, not the raw phone state.
                    manager.phoneState = state;
                    manager.notifyState();
                }
            };
            tm.listen(manager.phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    public void unregisterListener() {
        if (phoneListener == null) {
            return;
        }
        try {
            TelephonyManager tm = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        } catch (Throwable e) {
            Log.error(e);
        }
        // Cleared even when unlistening failed, so registerListener can register again.
        phoneListener = null;
    }

    /**
     * An IM call-state sync: its "state" value ("1" in a call, else idle) is kept and reported.
     */
    public void handleCallState(HashMap<String, String> map) {
        if (map == null) {
            return;
        }
        String state = map.get("state");
        // Any value other than "1", including a missing state, is stored as "0".
        syncedState = "1".equals(state) ? "1" : "0";
        notifyState();
    }

    public boolean isBusy() {
        // Busy when any source says so: the phone is ringing or off-hook, the other end reports
        // "1", or Linphone holds a call. getCallCount creates the CallManager and its Core on
        // first use.
        return phoneState != TelephonyManager.CALL_STATE_IDLE || "1".equals(syncedState)
                || CallManager.getCallCount() > 0;
    }

    private void notifyState() {
        String state = isBusy() ? STATE_BUSY : STATE_IDLE;
        List<StateListener> copy;
        synchronized (listeners) {
            // Callbacks run on a copy taken under the lock, so listeners can add or remove
            // themselves without ConcurrentModificationException, and the lock is not held while
            // they run.
            copy = new ArrayList<StateListener>(listeners);
        }
        for (StateListener listener : copy) {
            listener.onCallStateChanged(state);
        }
    }
}
