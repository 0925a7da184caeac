/*
 * Lazily created single instance whose getString reads the resource through the application
 * object, so callers need no context of their own.
 */
package unnamed;

import com.ralreno.oncon.application.MyApplication;

/**
 * 取应用资源 (按当前语言).
 */
public class ResourceManager {
    private static ResourceManager instance;

    public static synchronized ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    public String getString(int resId) {
        return MyApplication.getInstance().getString(resId);
    }
}
