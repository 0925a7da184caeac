// Stand-in for the HMS task (com.huawei.hmf.tasks.Task, kept under its obfuscated name qw0):
// e() = isSuccessful, a() = getException, a(listener) = addOnCompleteListener. No registry serves
// HMS; tasks here are already complete.
package unnamed;

public class qw0<T> {

    private final boolean successful;
    private final T result;
    private final Exception exception;

    private qw0(boolean successful, T result, Exception exception) {
        this.successful = successful;
        this.result = result;
        this.exception = exception;
    }

    public static <T> qw0<T> failed(Exception e) {
        return new qw0<T>(false, null, e);
    }

    public static <T> qw0<T> succeeded(T result) {
        return new qw0<T>(true, result, null);
    }

    /** isSuccessful */
    public boolean e() {
        return successful;
    }

    /** getException */
    public Exception a() {
        return exception;
    }

    public T getResult() {
        return result;
    }

    /** addOnCompleteListener: the task is complete, so the listener runs at once. */
    public qw0<T> a(mw0<T> listener) {
        if (listener != null) {
            listener.onComplete(this);
        }
        return this;
    }
}
