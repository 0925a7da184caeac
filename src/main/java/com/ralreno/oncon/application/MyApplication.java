package com.ralreno.oncon.application;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.ralreno.core.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import unnamed.AppSessionManager;
import unnamed.PreferencesManager;

/**
 * 应用入口: 持有全局配置(PreferencesManager)、Activity 栈和按名字分组的监听器.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    /** 通知栏是否已清理过(每个进程只清一次) */
    public static boolean notificationsCleared = false;

    /** 最近一次活动时间, 手势锁比较用 */
    public long lastActiveTime = 0L;
    /** 系统默认语言, 形如 zh-CN */
    public String defaultLanguage;

    /**
     * 同一个 PreferencesManager, 各处以不同名字使用.
     */
    public PreferencesManager settings;
    public PreferencesManager preferences;
    public PreferencesManager preferencesManager;
    public PreferencesManager sharedPrefs;
    public PreferencesManager imSettings;
    public PreferencesManager appSettings;
    public PreferencesManager appPreferences;
    public PreferencesManager appInfo;
    public PreferencesManager accountInfo;
    public PreferencesManager accountData;
    public PreferencesManager accountManager;
    public PreferencesManager userSession;
    public PreferencesManager userInfo;
    public PreferencesManager threadMap;

    /**
     * 同一个 Activity 栈, 各处以不同名字使用.
     */
    public ActivityStack activityStack;
    public ActivityStack activityManager;
    public ActivityStack activityHolder;

    private final HashMap<String, ArrayList<Object>> listeners = new HashMap<String, ArrayList<Object>>();
    private int startedCount = 0;
    private boolean baseInited = false;
    private BroadcastReceiver exitReceiver;

    public static MyApplication getInstance() {
        return instance;
    }

    public static MyApplication getApp() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PreferencesManager manager = new PreferencesManager(this);
        settings = manager;
        preferences = manager;
        preferencesManager = manager;
        sharedPrefs = manager;
        imSettings = manager;
        appSettings = manager;
        appPreferences = manager;
        appInfo = manager;
        accountInfo = manager;
        accountData = manager;
        accountManager = manager;
        userSession = manager;
        userInfo = manager;
        threadMap = manager;

        ActivityStack stack = new ActivityStack();
        activityStack = stack;
        activityManager = stack;
        activityHolder = stack;

        Locale locale = Locale.getDefault();
        defaultLanguage = locale.getLanguage() + "-" + locale.getCountry();

        initBase();

        // 第三方 SDK 初始化失败不影响应用启动, 只记录日志
        try {
            AppSessionManager.preInitUmeng(this);
            if (AppSessionManager.isMainProcess(this)) {
                AppSessionManager.initThirdParty(this);
                AppSessionManager.initThirdService();
                AppSessionManager.scheduleSyncJob(this);
            }
        } catch (Throwable t) {
            Log.e("MyApplication", "third-party init failed", t);
        }
    }

    /**
     * 基础部分初始化(只做一次): Activity 栈与前后台的生命周期回调, 以及退出应用的本地广播 com.exit.app.
     */
    public void initBase() {
        if (baseInited) {
            return;
        }
        baseInited = true;
        registerActivityLifecycleCallbacks(new StackCallbacks());
        exitReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("exit app");
                activityStack.finishAll();
            }
        };
        AppSessionManager.registerLocalReceiver(this, exitReceiver, new IntentFilter("com.exit.app"));
    }

    public boolean hasTopActivity() {
        return activityStack.getTopActivity() != null;
    }

    // 监听器: 按名字分组

    public synchronized void addListener(String name, Object listener) {
        ArrayList<Object> list = listeners.get(name);
        if (list == null) {
            list = new ArrayList<Object>();
            listeners.put(name, list);
        }
        if (listener != null && !list.contains(listener)) {
            list.add(listener);
        }
    }

    public void registerListener(String name, Object listener) {
        addListener(name, listener);
    }

    public synchronized void removeListener(String name, Object listener) {
        ArrayList<Object> list = listeners.get(name);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void unregisterListener(String name, Object listener) {
        removeListener(name, listener);
    }

    /**
     * 返回该名字下监听器的副本, 没有则为空列表.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> ArrayList<T> getListeners(String name) {
        ArrayList<Object> list = listeners.get(name);
        if (list == null) {
            return new ArrayList<T>();
        }
        return (ArrayList<T>) new ArrayList<Object>(list);
    }

    /**
     * 生命周期回调: 维护 Activity 栈, 判断前后台.
     */
    private class StackCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activityStack.addActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            if (startedCount == 1) {
                AppSessionManager.notifyEnterForeground();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            activityStack.moveToTop(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount--;
            if (startedCount == 0) {
                AppSessionManager.notifyEnterBackground();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activityStack.removeActivity(activity);
        }
    }

    /**
     * Activity 栈, 栈顶为当前界面.
     */
    public static class ActivityStack {
        private final ArrayList<Activity> activities = new ArrayList<Activity>();
        private String loginClass;

        public synchronized void addActivity(Activity activity) {
            if (activity == null || activities.contains(activity)) {
                return;
            }
            activities.add(activity);
            // 登录成功后进入的第一个界面出现时, 关闭登录界面
            if (loginClass != null && !loginClass.equals(activity.getClass().getName())) {
                String name = loginClass;
                loginClass = null;
                for (Activity a : new ArrayList<Activity>(activities)) {
                    if (name.equals(a.getClass().getName())) {
                        activities.remove(a);
                        a.finish();
                    }
                }
            }
        }

        public synchronized void removeActivity(Activity activity) {
            activities.remove(activity);
        }

        /**
         * 关闭并移除该类的所有界面.
         */
        public synchronized void removeActivity(Class<?> cls) {
            for (Activity a : new ArrayList<Activity>(activities)) {
                if (a.getClass().equals(cls)) {
                    activities.remove(a);
                    a.finish();
                }
            }
        }

        synchronized void moveToTop(Activity activity) {
            if (activities.remove(activity)) {
                activities.add(activity);
            }
        }

        public synchronized Activity getTopActivity() {
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity a = activities.get(i);
                if (!a.isFinishing()) {
                    return a;
                }
            }
            return null;
        }

        public Activity getCurrentActivity() {
            return getTopActivity();
        }

        /**
         * 按类名查找最上层的界面.
         */
        public synchronized Activity find(String className) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity a = activities.get(i);
                if (a.getClass().getName().equals(className)) {
                    return a;
                }
            }
            return null;
        }

        public synchronized Activity getActivity(Class<?> cls) {
            return cls == null ? null : find(cls.getName());
        }

        public void finishActivity(Class<?> cls) {
            removeActivity(cls);
        }

        public synchronized void finishAllExcept(Class<?> cls) {
            for (Activity a : new ArrayList<Activity>(activities)) {
                if (cls == null || !a.getClass().equals(cls)) {
                    activities.remove(a);
                    a.finish();
                }
            }
        }

        public synchronized void finishAll() {
            finishAllExcept(null);
        }

        /**
         * 记下登录界面的类名, 下一个界面打开时关闭它.
         */
        public synchronized void setLoginClass(String className) {
            loginClass = className;
        }
    }
}
