package unnamed;

import java.util.concurrent.ExecutionException;

/**
 * Counts the completions of a number of tasks and completes the aggregate once all are done:
 * with null, or with an ExecutionException naming how many failed.
 */
public class CountingCallback<TResult> implements SuccessListener<Object>, FailureListener, CompleteListener {
    private final Object lock = new Object();
    private final int total;
    private final AggregateTask<TResult> aggregate;
    private int completed;
    private int failed;
    private Exception lastException;

    public CountingCallback(int total, AggregateTask<TResult> aggregate) {
        this.total = total;
        this.aggregate = aggregate;
    }

    @Override
    public void onSuccess(Object result) {
    }

    @Override
    public void onFailure(Exception e) {
        synchronized (lock) {
            failed++;
            lastException = e;
        }
    }

    @Override
    public void onComplete() {
        synchronized (lock) {
            completed++;
            if (completed < total) {
                return;
            }
        }
        if (failed == 0) {
            aggregate.setResult(null);
        } else {
            aggregate.setException(new ExecutionException(failed + " out of " + total + " underlying tasks failed",
                    lastException));
        }
    }
}
