/*
 * Error codes shared by the login and logout listeners, plus this interface's own success and
 * error callbacks carrying one of them.
 */
package com.ralreno.oncon.api.core.im.listener;

/**
 * IM 登录/登出结果的错误码.
 */
public interface IMLoginoutListener {

    enum ERRORCODE {
        /** 网络不通 */
        NETWORK_ERROR,
        /** 账号或密码错误 */
        AUTH_FAILED,
        /** 超时 */
        TIMEOUT,
        /** 账号在别处登录 */
        CONFLICT,
        /** 其它错误 */
        OTHER
    }

    void onSuccess();

    void onError(ERRORCODE errorCode, String msg);
}
