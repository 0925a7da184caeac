package unnamed;

import android.content.Context;

import com.ralreno.oncon.application.MyApplication;

/** The tenant's own client secret (when ConfigConstants.CUSTOM_SECRET), kept in preferences. */
public class TenantSecret {
    private static TenantSecret instance;

    public String secret;

    public static synchronized TenantSecret getInstance() {
        if (instance == null) {
            instance = new TenantSecret();
            instance.secret = MyApplication.getInstance()
                    .getSharedPreferences(ServerConfig.PREFS, Context.MODE_PRIVATE).getString("tenant_secret", "");
        }
        return instance;
    }

    public void setSecret(String secret) {
        this.secret = secret;
        MyApplication.getInstance().getSharedPreferences(ServerConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString("tenant_secret", secret).apply();
    }
}
