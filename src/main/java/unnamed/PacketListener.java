package unnamed;

/**
 * Registered on MyApplication under "LISTENER_LUCKYPACKET".
 */
public interface PacketListener {
    void onAccountChanged();

    void onBindChanged();

    void onPacketsLoaded(String type, PacketPage page);
}
