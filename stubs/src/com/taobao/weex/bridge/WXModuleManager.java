// Stand-in for the Apache Weex SDK (com.taobao.weex): keeps the registered module classes and
// calls a module method the way the JS bridge does (requireModule(name).method(args...)):
// a new module object per instance, mWXSDKInstance set, the @JSMethod method found by name,
// JSON arguments converted to the parameter types and callback ids turned into JSCallbacks.
package com.taobao.weex.bridge;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXModuleManager {
    private static final Map<String, Class<? extends WXModule>> modules = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, WXModule>> instanceModules = new ConcurrentHashMap<>();

    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) {
        if (moduleName == null || moduleClass == null) {
            return false;
        }
        modules.put(moduleName, moduleClass);
        return true;
    }

    public static boolean hasModule(String moduleName) {
        return modules.containsKey(moduleName);
    }

    /**
     * Calls moduleStr.methodStr with args. A JSCallback parameter takes either a JSCallback
     * object or a callback id (String), which becomes a SimpleJSCallback. A method with
     * uiThread = true runs on the main looper; the others run on the calling thread. Returns
     * the method's result (null for void or for a method run on the main looper).
     */
    public static Object callModuleMethod(final String instanceId, String moduleStr, String methodStr, JSONArray args) {
        final WXSDKInstance instance = WXSDKInstance.getInstance(instanceId);
        Class<? extends WXModule> cls = modules.get(moduleStr);
        if (instance == null || cls == null) {
            return null;
        }
        try {
            Map<String, WXModule> map = instanceModules.get(instanceId);
            if (map == null) {
                map = new HashMap<>();
                instanceModules.put(instanceId, map);
            }
            WXModule module = map.get(moduleStr);
            if (module == null) {
                module = cls.newInstance();
                module.mWXSDKInstance = instance;
                map.put(moduleStr, module);
            }
            final Method method = findMethod(cls, methodStr);
            if (method == null) {
                return null;
            }
            Class<?>[] types = method.getParameterTypes();
            final Object[] params = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                Object arg = args != null && i < args.size() ? args.get(i) : null;
                params[i] = convert(instance, types[i], arg);
            }
            final WXModule target = module;
            if (method.getAnnotation(JSMethod.class).uiThread() && Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            method.invoke(target, params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                return null;
            }
            return method.invoke(target, params);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void destroyInstanceModules(String instanceId) {
        instanceModules.remove(instanceId);
    }

    private static Method findMethod(Class<?> cls, String name) {
        for (Method m : cls.getMethods()) {
            JSMethod a = m.getAnnotation(JSMethod.class);
            if (a == null) {
                continue;
            }
            String jsName = "_".equals(a.alias()) ? m.getName() : a.alias();
            if (jsName.equals(name)) {
                return m;
            }
        }
        return null;
    }

    private static Object convert(WXSDKInstance instance, Class<?> type, Object arg) {
        if (type == JSCallback.class) {
            if (arg instanceof JSCallback) {
                return arg;
            }
            return arg == null ? null : new SimpleJSCallback(instance, String.valueOf(arg));
        }
        if (arg == null) {
            return null;
        }
        if (type == String.class) {
            return arg instanceof String ? arg : JSON.toJSONString(arg);
        }
        if (type.isInstance(arg)) {
            return arg;
        }
        return JSON.parseObject(JSON.toJSONString(arg), type);
    }
}
