package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 周期任务: start(分钟) 后按该间隔上报排队的统计记录.
 */
public class TaskScheduler {
    private static TaskScheduler instance;
    private ScheduledExecutorService executor;

    public static synchronized TaskScheduler getInstance() {
        if (instance == null) {
            instance = new TaskScheduler();
        }
        return instance;
    }

    public synchronized void start(int intervalMinutes) {
        if (executor != null) {
            return;
        }
        long minutes = Math.max(1, intervalMinutes);
        executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                StatisticsUtil.flush();
            }
        }, minutes, minutes, TimeUnit.MINUTES);
    }

    public synchronized void stop() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
