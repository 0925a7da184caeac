package unnamed;

import android.content.Intent;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

/** Called when a request needs the account and the session has none: the session is treated as invalid. */
public class AccountChecker {

    public static void onAccountMissing() {
        Log.errorMessage(NetworkInterface.TAG, "account is empty");
        Intent intent = new Intent("ONCON_SessionToken_Invalid");
        AppSessionManager.sendPackageBroadcast(MyApplication.getInstance(), intent);
    }
}
