// Stand-in for the Apache Weex SDK (com.taobao.weex): engine start and module registration.
// There is no JS engine; registered modules are called through WXModuleManager.
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.bridge.WXModuleManager;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;

public class WXSDKEngine {
    private static volatile boolean initialized;
    private static Application application;

    public static void initialize(Application app, InitConfig config) {
        application = app;
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static Application getApplication() {
        return application;
    }

    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) throws WXException {
        if (moduleName == null || moduleClass == null) {
            throw new WXException("module name and class are required");
        }
        return WXModuleManager.registerModule(moduleName, moduleClass);
    }
}
