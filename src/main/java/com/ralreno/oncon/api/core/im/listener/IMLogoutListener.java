package com.ralreno.oncon.api.core.im.listener;

/** Result of an IM logout. */
public interface IMLogoutListener {
    void onSuccess();

    void onError(IMLoginoutListener.ERRORCODE errorCode, String msg);
}
