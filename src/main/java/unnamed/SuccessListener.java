package unnamed;

public interface SuccessListener<TResult> {
    void onSuccess(TResult result);
}
