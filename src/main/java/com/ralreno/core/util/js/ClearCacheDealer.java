/*
 * Clears the app's cache contents. getInstance builds a handler by class name through reflection
 * and falls back to this base class when it cannot. dealCache needs setContext first and then
 * empties the internal and external cache directories, keeping the directories themselves.
 */
package com.ralreno.core.util.js;

import android.content.Context;

import com.ralreno.core.util.Log;

import java.io.File;

/**
 * 清缓存: 按类名取处理类 (没有该类时用本类), dealCache 删除应用缓存目录下的文件.
 */
public class ClearCacheDealer {
    public Context context;

    public static ClearCacheDealer getInstance(String className) {
        try {
            // Needs a public no-argument constructor. Any Throwable, including a missing class, is
            // caught.
            Object obj = Class.forName(className).newInstance();
            if (obj instanceof ClearCacheDealer) {
                return (ClearCacheDealer) obj;
            }
        } catch (Throwable t) {
            Log.d("ClearCacheDealer: " + className + " not available, using default");
        }
        // Also reached without logging when the class exists but is not a ClearCacheDealer.
        return new ClearCacheDealer();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void dealCache() {
        if (context == null) {
            return;
        }
        deleteChildren(context.getCacheDir());
        // The external cache directory may be null, for example when storage is unavailable, and
        // deleteChildren returns early on null.
        deleteChildren(context.getExternalCacheDir());
    }

    public static void deleteChildren(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Recurses first so a directory is empty by the time it is deleted. A failed
                // delete is logged and the loop goes on.
                deleteChildren(f);
            }
            if (!f.delete()) {
                Log.d("cannot delete " + f);
            }
        }
    }
}
