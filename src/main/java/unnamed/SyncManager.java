package unnamed;

import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

import org.json.JSONObject;

/**
 * 网关令牌: client_credential 取 access_token, 过期前复用; refresh 可顺带重新登录换新的 sessionid.
 */
public class SyncManager {
    public static final String TAG = "SyncManager";

    private static SyncManager instance;

    private String accessToken = "";
    private long expireAt = 0L;
    private boolean refreshing = false;
    private final Object requestLock = new Object();

    public static synchronized SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    /**
     * 启动时取令牌; blocking 为 false 时在后台线程取.
     */
    public void start(final boolean force, boolean blocking) {
        if (blocking) {
            sync(force, true);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                sync(force, true);
            }
        }).start();
    }

    /**
     * 令牌为空、已过期或 force 时重新取.
     */
    public void sync(boolean force, boolean blocking) {
        synchronized (requestLock) {
            if (force || !isTokenValid()) {
                requestToken();
            }
        }
    }

    public synchronized boolean isTokenValid() {
        return !TextUtils.isEmpty(accessToken) && System.currentTimeMillis() < expireAt;
    }

    /**
     * 重新取令牌; renewSession 时用保存的账号重新登录, 换新的 sessionid.
     * 返回最后一个请求的结果.
     */
    public ApiResult refresh(boolean force, boolean renewSession) {
        synchronized (this) {
            if (refreshing) {
                return new ApiResult("1", "refreshing");
            }
            refreshing = true;
        }
        try {
            ApiResult result = requestToken();
            UserSession session = UserSession.getInstance();
            if (renewSession && !TextUtils.isEmpty(session.getAccount()) && !TextUtils.isEmpty(session.getPassword())) {
                result = new AccountApi(MyApplication.getInstance()).login(session.getAccount(), session.getPassword(),
                        session.getCountryCode(), session.getLoginType(), "pwd", "", 30000);
                if (result.isSuccess() && result.getData() instanceof JSONObject) {
                    JSONObject data = (JSONObject) result.getData();
                    if (!TextUtils.isEmpty(data.optString("sessionid"))) {
                        session.setSessionId(data.optString("sessionid"));
                    }
                    if (!TextUtils.isEmpty(data.optString("token"))) {
                        session.setToken(data.optString("token"));
                    }
                    session.saveSession();
                }
            }
            return result;
        } finally {
            synchronized (this) {
                refreshing = false;
            }
        }
    }

    public synchronized String getAccessToken() {
        return accessToken == null ? "" : accessToken;
    }

    /**
     * 取可用令牌, 没有或过期就同步请求一次.
     */
    public String fetchAccessToken() {
        synchronized (requestLock) {
            if (!isTokenValid()) {
                requestToken();
            }
        }
        return getAccessToken();
    }

    private ApiResult requestToken() {
        synchronized (requestLock) {
            ApiResult result;
            try {
                result = new ApiRequest(MyApplication.getInstance()).post("client_credential",
                        ApiRequest.params("grant_type", "client_credential",
                                "client_id", NetworkInterface.getClientId(),
                                "client_secret", NetworkInterface.getClientSecret()));
                if (result.isSuccess() && result.getData() instanceof JSONObject) {
                    JSONObject data = (JSONObject) result.getData();
                    long expiresIn = data.optLong("expires_in", 7200L);
                    synchronized (this) {
                        accessToken = data.optString("access_token");
                        // 提前一分钟过期
                        expireAt = System.currentTimeMillis() + Math.max(0L, expiresIn - 60L) * 1000L;
                    }
                }
            } catch (Throwable t) {
                Log.error(TAG, t);
                result = new ApiResult("1", t.getMessage());
            }
            return result;
        }
    }
}
