package unnamed;

public final class FatalErrors {

    public static void throwIfFatal(Throwable t) {
        ExceptionUtil.throwIfFatal(t);
    }
}
