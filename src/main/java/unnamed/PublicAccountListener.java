package unnamed;

import com.ralreno.oncon.data.PublicAccountData;

/** Registered under "LISTENER_PUBLIC_ACCOUNT_SYN"; told when a public account is subscribed or removed. */
public interface PublicAccountListener {
    void onAccountAdded(PublicAccountData data);

    void onAccountRemoved(String id);
}
