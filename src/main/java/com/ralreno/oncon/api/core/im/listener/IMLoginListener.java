package com.ralreno.oncon.api.core.im.listener;

/** Result of an IM login (OnconIMCore.login / ImManager.login). */
public interface IMLoginListener {
    void onSuccess();

    void onError(IMLoginoutListener.ERRORCODE errorCode, String msg);
}
