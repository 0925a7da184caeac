package unnamed;

/** Undeliverable errors go to io.reactivex's plugin hook, which by default hands them to the uncaught-exception handler. */
public final class RxErrors {

    public static void report(Throwable error) {
        io.reactivex.plugins.RxJavaPlugins.onError(error);
    }

    public static void onError(Throwable error) {
        report(error);
    }
}
