package unnamed;

import java.util.concurrent.Executor;

/** An asynchronous result: success with a value or failure with an exception, with listeners. */
public abstract class Task<TResult> {

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnSuccessListener(Executor executor, SuccessListener<TResult> listener);

    public abstract Task<TResult> addOnFailureListener(Executor executor, FailureListener listener);

    public abstract Task<TResult> addOnCompleteListener(Executor executor, CompleteListener listener);

    /** A task completed with the continuation's value once this one completes (its error if it throws). */
    public <TContinuationResult> Task<TContinuationResult> continueWith(
            final Continuation<TResult, TContinuationResult> continuation) {
        final TaskCompletionSource<TContinuationResult> source = new TaskCompletionSource<>();
        addOnCompleteListener(TaskExecutors.callbackExecutor(), new CompleteListener() {
            @Override
            public void onComplete() {
                try {
                    source.setResult(continuation.then(Task.this));
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }
}
