/*
 * Static helpers that build and combine Task objects. whenAllComplete registers one shared
 * CountingCallback on every task to drive an AggregateTask, and whenAll and whenAllResults chain
 * on it to return the tasks or their results. callAsync runs a Callable on an Executor and reports
 * through a TaskCompletionSource, and TaskLatch lets a caller wait for one task's first outcome.
 */
package unnamed;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public final class TaskUtils {
    /**
     * Returns the result only for a successful task; any other task's exception is wrapped in
     * ExecutionException.
     */
    public static <TResult> TResult getResult(Task<TResult> task) throws ExecutionException {
        if (task.isSuccessful()) {
            return task.getResult();
        }
        throw new ExecutionException(task.getException());
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        TaskCompletionSource<TResult> source = new TaskCompletionSource<>();
        source.setResult(result);
        return source.getTask();
    }

    /**
     * Finishes once every task has finished, successful or not, and yields the same tasks in the
     * collection's iteration order, leaving each outcome for the caller to inspect.
     */
    public static Task<List<Task<?>>> whenAll(final Collection<? extends Task<?>> tasks) {
        return whenAllComplete(tasks).continueWith(new Continuation<Void, List<Task<?>>>() {
            @Override
            public List<Task<?>> then(Task<Void> task) throws Exception {
                List<Task<?>> results = new ArrayList<>(tasks.size());
                results.addAll(tasks);
                return results;
            }
        });
    }

    // Throws if called from the main thread
    public static void checkMainThread(String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Gathers each task's getResult in iteration order; the cast is unchecked, so a wrong TResult
     * fails only where a result is used.
     */
    public static <TResult> Task<List<TResult>> whenAllResults(final Collection<? extends Task<?>> tasks) {
        return whenAllComplete(tasks).continueWith(new Continuation<Void, List<TResult>>() {
            @Override
            public List<TResult> then(Task<Void> task) throws Exception {
                List<TResult> results = new ArrayList<>();
                for (Task<?> task1 : tasks) {
                    //noinspection unchecked
                    results.add((TResult) task1.getResult());
                }
                return results;
            }
        });
    }

    public static Task<Void> whenAllComplete(final Collection<? extends Task<?>> tasks) {
        // With no tasks no listener could finish the aggregate, so an already finished task is
        // returned instead.
        if (tasks.isEmpty()) {
            return forResult((Void) null);
        }
        // Every element is checked before any listener is attached, so a null element throws
        // without leaving listeners on the tasks before it.
        for (Task<?> task : tasks) {
            if (task == null) {
                throw new NullPointerException("task can not is null");
            }
        }
        final AggregateTask<Void> aggregate = new AggregateTask<>();
        final CountingCallback<Void> counter = new CountingCallback<>(tasks.size(), aggregate);
        for (Task<?> task : tasks) {
            task.addOnSuccessListener(TaskExecutors.callbackExecutor(), (SuccessListener)counter);
            task.addOnFailureListener(TaskExecutors.callbackExecutor(), (FailureListener)counter);
            task.addOnCompleteListener(TaskExecutors.callbackExecutor(), (CompleteListener) counter);
        }
        return aggregate;
    }

    /**
     * A rejected execute or an exception from the callable ends in a failed task instead of
     * propagating to the caller.
     */
    public final <TResult> Task<TResult> callAsync(Executor executor, final Callable<TResult> callable) {
        final TaskCompletionSource<TResult> source = new TaskCompletionSource<>();
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        source.setResult(callable.call());
                    } catch (Exception e) {
                        source.setException(e);
                    }
                }
            });
        } catch (Exception e) {
            source.setException(e);
        }
        return source.getTask();
    }

    /**
     * The latch starts at 1, so whichever callback comes first releases any waiter; later
     * callbacks leave the count at zero.
     */
    public static final class TaskLatch<TResult> implements CompleteListener, FailureListener, SuccessListener<TResult> {
        public final CountDownLatch latch = new CountDownLatch(1);

        @Override
        public final void onComplete() {
            this.latch.countDown();
        }

        @Override
        public final void onFailure(Exception e) {
            this.latch.countDown();
        }

        @Override
        public final void onSuccess(TResult result) {
            this.latch.countDown();
        }
    }
}
