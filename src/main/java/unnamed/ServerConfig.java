package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.oncon.application.MyApplication;

/**
 * Gateway credentials (client id and secret, cipher keys), kept as settings in the
 * "server_config" preferences so a run can set them; and which request types the gateway
 * encrypts with the secure cipher.
 */
public class ServerConfig {
    public static final String PREFS = "server_config";

    /** 需要强加密的接口类型 */
    public static final String[] SECURE_TYPES = {"login", "register", "modify_password", "reset_password"};

    /** Bodies longer than this are not written to the log. */
    public static final int MAX_LOG_LENGTH = 8192;

    public String clientId;
    public String clientSecret;
    public String secureKey;
    public String strongKey;

    public static ServerConfig getConfig() {
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        ServerConfig config = new ServerConfig();
        config.clientId = sp.getString("client_id", "");
        config.clientSecret = sp.getString("client_secret", "");
        config.secureKey = sp.getString("secure_key", "");
        config.strongKey = sp.getString("strong_key", "");
        return config;
    }

    public static boolean isSkipLog(String body) {
        return body != null && body.length() > MAX_LOG_LENGTH;
    }
}
