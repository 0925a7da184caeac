package unnamed;

import java.util.concurrent.Executor;

/** Executors for task callbacks. */
public final class TaskExecutors {
    private static final Executor CALLBACK = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    /** Runs callbacks right away on the thread that completes the task. */
    public static Executor callbackExecutor() {
        return CALLBACK;
    }
}
