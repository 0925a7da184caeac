package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 本地周期任务 (定位刷新): start 后每 5 分钟执行到期检查, 登出时 stop.
 */
public class LocalTaskManager {
    private static LocalTaskManager instance;
    private ScheduledExecutorService executor;

    public static synchronized boolean isRunning() {
        return instance != null && instance.executor != null;
    }

    public static synchronized LocalTaskManager getInstance() {
        if (instance == null) {
            instance = new LocalTaskManager();
        }
        return instance;
    }

    public synchronized void start() {
        if (executor != null) {
            return;
        }
        executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                AppSessionManager.refreshLocationIfDue(false, false);
            }
        }, 5, 5, TimeUnit.MINUTES);
    }

    public synchronized void stop() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
