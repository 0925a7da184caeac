/*
 * Receives the ApiResult of a finished request, including a failed one.
 */
package unnamed;

/**
 * 请求完成的回调（含密码过期等失败结果）
 */
public interface PwdExpiredListener {
    void onResult(ApiResult result);
}
