/*
 * Lifts a FlowableOperator into a Flowable stage. Each downstream subscriber is given to the
 * operator, and the subscriber it returns is subscribed to the source, so items flow from the
 * source through the operator's subscriber to the downstream one.
 */
package unnamed;

import io.reactivex.Flowable;
import io.reactivex.FlowableOperator;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;

import org.reactivestreams.Subscriber;

public final class OperatorLift<R, T> extends UpstreamFlow<T, R> {

    public final FlowableOperator<? extends R, ? super T> operator;

    public OperatorLift(Flowable<T> source, FlowableOperator<? extends R, ? super T> operator) {
        super(source);
        this.operator = operator;
    }

    @Override
    public void subscribeActual(Subscriber<? super R> subscriber) {
        try {
            Subscriber<? super T> st = operator.apply(subscriber);

            // A null subscriber from the operator becomes a NullPointerException naming the
            // operator, which the next catch lets through unchanged.
            if (st == null) {
                throw new NullPointerException("Operator " + operator + " returned a null Subscriber");
            }

            source.subscribe(st);
        } catch (NullPointerException ex) {
            throw ex;
        } catch (Throwable ex) {
            // Reactive Streams lets subscribe throw only NullPointerException, so other failures
            // go to RxJavaPlugins and are rethrown wrapped in one, with the original as cause.
            Exceptions.throwIfFatal(ex);
            RxJavaPlugins.onError(ex);
            NullPointerException npe = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
            npe.initCause(ex);
            throw npe;
        }
    }
}
