package unnamed;

public final class ExceptionUtil {

    /** Rethrows VirtualMachineError, ThreadDeath and LinkageError; anything else returns. */
    public static void throwIfFatal(Throwable t) {
        io.reactivex.exceptions.Exceptions.throwIfFatal(t);
    }
}
