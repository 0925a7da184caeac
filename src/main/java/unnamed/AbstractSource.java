package unnamed;

/** Base maybe: subscribe checks the observer and runs the operator's subscribeActual. */
public abstract class AbstractSource<T> implements Source<T> {

    @Override
    public final void subscribe(Observer<? super T> observer) {
        if (observer == null) {
            throw new NullPointerException("observer is null");
        }
        try {
            subscribeActual(observer);
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            ExceptionUtil.throwIfFatal(e);
            RxErrors.report(e);
            NullPointerException npe = new NullPointerException("subscribeActual failed");
            npe.initCause(e);
            throw npe;
        }
    }

    public abstract void subscribeActual(Observer<? super T> observer);
}
