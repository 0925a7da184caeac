package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Requests in flight that change server state (app removal etc.): isBusy while any runs, so a
 * second change is not started meanwhile. stopListening / reset clear the count at logout and
 * on reconnect.
 */
public class NetworkStateHandler {
    private static final AtomicInteger running = new AtomicInteger(0);

    public static boolean isBusy() {
        return running.get() > 0;
    }

    public static void begin() {
        running.incrementAndGet();
    }

    public static void end() {
        if (running.decrementAndGet() < 0) {
            running.set(0);
        }
    }

    public static void reset() {
        running.set(0);
    }

    public static void stopListening() {
        reset();
    }
}
