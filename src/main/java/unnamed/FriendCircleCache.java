package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Friend-circle posts of the current visit, shown by FriendCircleActivity. */
public class FriendCircleCache {
    public static final List<NotiEvent> items = new ArrayList<>();
    public static long loadedAt;

    /** Forgets when the posts were loaded, so the next visit loads them again. */
    public static void reset() {
        loadedAt = 0;
    }
}
