package unnamed;

/** Base single: a(observer) subscribes through b(observer), the operator's own subscription. */
public abstract class z73<T> implements e83<T> {

    @Override
    public final void a(b83<? super T> observer) {
        if (observer == null) {
            throw new NullPointerException("observer is null");
        }
        try {
            b(observer);
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            hx3.b(e);
            NullPointerException npe = new NullPointerException("subscribeActual failed");
            npe.initCause(e);
            throw npe;
        }
    }

    public abstract void b(b83<? super T> observer);
}
