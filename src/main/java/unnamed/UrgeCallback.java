/*
 * One-method callback that hands the finished urge request's ApiResult to its implementer.
 */
package unnamed;

/**
 * 催办请求结束时的回调，在请求线程上调用
 */
public interface UrgeCallback {
    void finish(ApiResult result);
}
