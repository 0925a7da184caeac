package unnamed;

/**
 * Chat kinds for packet bookkeeping; ordinals follow SIXmppThreadInfo.Type.
 */
public class ChatModel {
    public enum ChatType {
        P2P, GROUP, BATCH
    }
}
