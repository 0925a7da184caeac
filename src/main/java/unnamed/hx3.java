package unnamed;

/** Last stop for errors no observer can take: reported to the thread's uncaught-exception handler. */
public final class hx3 {

    public static void b(Throwable error) {
        if (error == null) {
            error = new NullPointerException("error is null");
        }
        RxErrors.report(error);
    }
}
