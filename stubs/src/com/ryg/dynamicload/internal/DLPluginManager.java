// Stand-in for dynamic-load-apk (com.ryg.dynamicload), not served by any registry. It records
// loaded plugin APKs by package name. The real library runs a plugin's activities inside a proxy
// activity from the APK's own dex; this stand-in has no dex loading, so it starts a plugin class
// only when that class is part of this app, and otherwise answers START_RESULT_NO_CLASS.
package com.ryg.dynamicload.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.util.HashMap;
import java.util.Map;

public class DLPluginManager {
    public static final int START_RESULT_SUCCESS = 0;
    public static final int START_RESULT_NO_PKG = 1;
    public static final int START_RESULT_NO_CLASS = 2;
    public static final int START_RESULT_TYPE_ERROR = 3;

    private static DLPluginManager instance;
    private final Context context;
    private final Map<String, DLPluginPackage> packages = new HashMap<>();

    private DLPluginManager(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static synchronized DLPluginManager getInstance(Context context) {
        if (instance == null) {
            instance = new DLPluginManager(context);
        }
        return instance;
    }

    /** Reads the APK's package info and records it; null when the file is not a readable APK. */
    public synchronized DLPluginPackage loadApk(String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (info == null) {
            return null;
        }
        DLPluginPackage p = new DLPluginPackage(info.packageName, apkPath, info);
        packages.put(info.packageName, p);
        return p;
    }

    public synchronized DLPluginPackage getPackage(String packageName) {
        return packages.get(packageName);
    }

    public int startPluginActivity(Context context, DLIntent dlIntent) {
        if (getPackage(dlIntent.getPluginPackage()) == null) {
            return START_RESULT_NO_PKG;
        }
        Class<?> cls;
        try {
            cls = Class.forName(dlIntent.getPluginClass());
        } catch (ClassNotFoundException e) {
            return START_RESULT_NO_CLASS;
        }
        if (!Activity.class.isAssignableFrom(cls)) {
            return START_RESULT_TYPE_ERROR;
        }
        Intent intent = new Intent(dlIntent);
        intent.setClass(context, cls);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return START_RESULT_SUCCESS;
    }
}
