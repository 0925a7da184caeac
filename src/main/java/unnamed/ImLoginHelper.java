/*
 * A single shared helper that passes a login on to ImManager and turns one failure into a second
 * attempt.
 */
package unnamed;

import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.listener.IMLoginListener;
import com.ralreno.oncon.api.core.im.listener.IMLoginoutListener;

/**
 * IM 登录 (当前会话账号), 失败时可再试一次.
 */
public class ImLoginHelper {
    private static ImLoginHelper instance;

    public static synchronized ImLoginHelper getInstance() {
        if (instance == null) {
            instance = new ImLoginHelper();
        }
        return instance;
    }

    public void login(final String account, final boolean retry, final IMLoginListener listener) {
        // A call for an empty account, or for one that differs from the session's account, returns
        // without logging in or calling the listener.
        if (TextUtils.isEmpty(account) || !account.equals(UserSession.getInstance().getAccount())) {
            return;
        }
        ImManager.getInstance().login(new IMLoginListener() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(IMLoginoutListener.ERRORCODE errorCode, String msg) {
                Log.d("IM login failed: " + errorCode + " " + msg);
                // The retry passes false, so at most two attempts are made, and two failures
                // report only the second error. The retry re-checks the account, so if the session
                // changed in between, it ends silently.
                if (retry) {
                    login(account, false, listener);
                } else if (listener != null) {
                    listener.onError(errorCode, msg);
                }
            }
        });
    }
}
