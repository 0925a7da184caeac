package unnamed;

/** The producer side of a task. */
public class TaskCompletionSource<TResult> {
    private final AggregateTask<TResult> task = new AggregateTask<>();

    public void setResult(TResult result) {
        task.setResult(result);
    }

    public void setException(Exception e) {
        task.setException(e);
    }

    public Task<TResult> getTask() {
        return task;
    }
}
