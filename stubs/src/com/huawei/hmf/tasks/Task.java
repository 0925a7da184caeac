// Stand-in for the HMS task (com.huawei.hmf.tasks.Task). No registry serves HMS; tasks here are
// already complete.
package com.huawei.hmf.tasks;

public class Task<T> {

    private final boolean successful;
    private final T result;
    private final Exception exception;

    private Task(boolean successful, T result, Exception exception) {
        this.successful = successful;
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> failed(Exception e) {
        return new Task<T>(false, null, e);
    }

    public static <T> Task<T> succeeded(T result) {
        return new Task<T>(true, result, null);
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Exception getException() {
        return exception;
    }

    public T getResult() {
        return result;
    }

    /** The task is complete, so the listener runs at once. */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        if (listener != null) {
            listener.onComplete(this);
        }
        return this;
    }
}
