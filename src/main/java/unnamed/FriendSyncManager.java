/*
 * Keeps the one shared scheduled executor that syncs the friend list. start creates it and runs
 * syncOnce every ten minutes, with the first run also ten minutes after start. stop shuts it down
 * and clears it so that a later start creates a new one. syncOnce can also be called directly; it
 * posts sync_friends with the session's mobile and id. On no session or any error it returns a
 * result with status "1" instead of throwing.
 */
package unnamed;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 好友同步: start 后每 10 分钟向服务器同步一次好友列表 (sync_friends; 首次也在 10 分钟后, 只在有会话时), stop 停止.
 */
public class FriendSyncManager {
    public static final long INTERVAL_MINUTES = 10;
    public static boolean enabled = true;

    private static FriendSyncManager instance;
    private ScheduledExecutorService executor;

    public static boolean isEnabled() {
        return enabled;
    }

    public static synchronized FriendSyncManager getInstance() {
        if (instance == null) {
            instance = new FriendSyncManager();
        }
        return instance;
    }

    public synchronized void start() {
        // While running, a further start does nothing, so there is never a second schedule.
        if (executor != null) {
            return;
        }
        executor = Executors.newSingleThreadScheduledExecutor();
        // A fixed-rate task stops repeating after it throws, so syncOnce catching every Throwable
        // is what keeps the schedule alive.
        executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                syncOnce();
            }
        }, INTERVAL_MINUTES, INTERVAL_MINUTES, TimeUnit.MINUTES);
    }

    public synchronized void stop() {
        if (executor != null) {
            // shutdownNow also interrupts a sync that is in progress.
            executor.shutdownNow();
            executor = null;
        }
    }

    public synchronized boolean isRunning() {
        return executor != null;
    }

    public ApiResult syncOnce() {
        try {
            UserSession s = UserSession.getInstance();
            if (s.getSessionId() == null || s.getSessionId().isEmpty()) {
                // 登出后 (会话已结束) 不再同步
                return new ApiResult("1", "not logged in");
            }
            return new ApiRequest(MyApplication.getInstance()).post("sync_friends",
                    ApiRequest.params("mobile", s.getMobile(), "sessionid", s.getSessionId()));
        } catch (Throwable t) {
            Log.error(t);
            return new ApiResult("1", t.getMessage());
        }
    }
}
