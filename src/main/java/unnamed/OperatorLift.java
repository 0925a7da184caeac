package unnamed;

public final class OperatorLift<R, T> extends UpstreamFlow<T, R> {

    public final FlowOperator<? extends R, ? super T> operator;

    public OperatorLift(FlowSource<T> source, FlowOperator<? extends R, ? super T> operator) {
        super(source);
        this.operator = operator;
    }

    @Override
    public void subscribeActual(FlowSubscriber<? super R> subscriber) {
        try {
            FlowSubscriber<? super T> st = operator.apply(subscriber);

            if (st == null) {
                throw new NullPointerException("Operator " + operator + " returned a null Subscriber");
            }

            source.subscribe(st);
        } catch (NullPointerException ex) {
            // NullPointerExceptions, including the null-subscriber one, pass through unwrapped.
            throw ex;
        } catch (Throwable ex) {
            // Reactive Streams lets subscribe throw only NullPointerException, so other failures
            // go to RxErrors and are rethrown wrapped in one, with the original as cause.
            FatalErrors.throwIfFatal(ex);
            RxErrors.onError(ex);
            NullPointerException npe = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
            npe.initCause(ex);
            throw npe;
        }
    }
}
