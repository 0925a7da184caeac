package unnamed;

public final class RxExceptions {

    /** Errors and runtime exceptions as they are (Error thrown), checked ones wrapped in a RuntimeException. */
    public static RuntimeException wrap(Throwable error) {
        if (error instanceof Error) {
            throw (Error) error;
        }
        if (error instanceof RuntimeException) {
            return (RuntimeException) error;
        }
        return new RuntimeException(error);
    }
}
