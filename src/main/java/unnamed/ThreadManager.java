package unnamed;

import java.util.Map;

/** Access to the IM conversation threads, by chat id. */
public class ThreadManager {
    private static final ThreadManager instance = new ThreadManager();

    public static ThreadManager getInstance() {
        return instance;
    }

    public Map<String, ChatKind> getThreadMap() {
        return ImData.getInstance().threadMap;
    }
}
