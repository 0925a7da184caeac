// Stand-in for dynamic-load-apk (com.ryg.dynamicload), not served by any registry: a loaded
// plugin APK.
package com.ryg.dynamicload.internal;

import android.content.pm.PackageInfo;

public class DLPluginPackage {
    public String packageName;
    public String apkPath;
    public PackageInfo packageInfo;

    public DLPluginPackage(String packageName, String apkPath, PackageInfo packageInfo) {
        this.packageName = packageName;
        this.apkPath = apkPath;
        this.packageInfo = packageInfo;
    }
}
