package unnamed;

import io.reactivex.annotations.NonNull;

public final class RunnableSubscriber extends ProcessorBase<RunnableTask> {

    public static final long serialVersionUID = -8219729196779211169L;

    public RunnableSubscriber(RunnableTask upstream) {
        super(upstream);
    }

    @Override
    public void process(@NonNull RunnableTask s) {
        try {
            s.run();
        } catch (Throwable e) {
            throw RxExceptions.wrap(e);
        }
    }

}
