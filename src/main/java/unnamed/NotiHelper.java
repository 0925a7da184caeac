package unnamed;

/** Friend-circle notice counts for the Me tab badge. */
public class NotiHelper {

    /** Unread rows of the fc_noti table ("0" when none). */
    public static NotiInfo getNotiInfo(AppDataManager manager) {
        NotiInfo info = new NotiInfo();
        info.count = String.valueOf(manager.getFcNotiCount());
        return info;
    }
}
