/*
 * Holds a one-shot outcome, a result or an exception, behind one lock, and queues listeners until
 * it is set. Registration and completion both go through whenDone and finish, which decide under
 * the lock whether a listener waits in pending or is dispatched at once, so none is lost in
 * between.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** The task implementation: completed once, then runs the listeners on their executors. */
public class AggregateTask<TResult> extends Task<TResult> {
    private final Object lock = new Object();
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<Runnable> pending = new ArrayList<>();

    @Override
    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    @Override
    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && exception == null;
        }
    }

    @Override
    public TResult getResult() {
        synchronized (lock) {
            // A failed task throws here wrapped in RuntimeException; an unfinished one returns
            // null.
            if (exception != null) {
                throw new RuntimeException(exception);
            }
            return result;
        }
    }

    @Override
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    public boolean setResult(TResult value) {
        return finish(value, null);
    }

    public boolean setException(Exception e) {
        return finish(null, e);
    }

    /**
     * The first call wins and later calls return false. Queued listeners are copied and run after
     * the lock is released, so listener code can take the lock without blocking;
     * setException(null) counts as success with a null result.
     */
    private boolean finish(TResult value, Exception e) {
        List<Runnable> toRun;
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            result = value;
            exception = e;
            toRun = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : toRun) {
            r.run();
        }
        return true;
    }

    private void whenDone(final Executor executor, final Runnable action) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                executor.execute(action);
            }
        };
        synchronized (lock) {
            // Registered after completion, the listener is dispatched immediately, from the
            // calling thread, to its executor.
            if (!complete) {
                pending.add(r);
                return;
            }
        }
        r.run();
    }

    @Override
    public Task<TResult> addOnSuccessListener(Executor executor, final SuccessListener<TResult> listener) {
        whenDone(executor, new Runnable() {
            @Override
            public void run() {
                // Each listener runs on its own executor and checks the outcome itself, so success
                // listeners stay silent on failure and failure listeners on success.
                if (isSuccessful()) {
                    listener.onSuccess(result);
                }
            }
        });
        return this;
    }

    @Override
    public Task<TResult> addOnFailureListener(Executor executor, final FailureListener listener) {
        whenDone(executor, new Runnable() {
            @Override
            public void run() {
                Exception e = getException();
                if (e != null) {
                    listener.onFailure(e);
                }
            }
        });
        return this;
    }

    @Override
    public Task<TResult> addOnCompleteListener(Executor executor, final CompleteListener listener) {
        whenDone(executor, new Runnable() {
            @Override
            public void run() {
                // Fires on both outcomes.
                listener.onComplete();
            }
        });
        return this;
    }
}
