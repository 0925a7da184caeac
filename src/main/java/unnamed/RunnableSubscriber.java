/*
 * Runs each Action given to process. Any failure is rethrown through ExceptionHelper.wrapOrThrow,
 * so errors and runtime exceptions pass through unchanged and checked exceptions come out wrapped
 * in a RuntimeException.
 */
package unnamed;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Action;
import io.reactivex.internal.util.ExceptionHelper;

public final class RunnableSubscriber extends ProcessorBase<Action> {

    public static final long serialVersionUID = -8219729196779211169L;

    public RunnableSubscriber(Action upstream) {
        super(upstream);
    }

    @Override
    public void process(@NonNull Action s) {
        try {
            s.run();
        } catch (Throwable e) {
            throw ExceptionHelper.wrapOrThrow(e);
        }
    }

}
