// Stand-in for RTPermission (com.lwkandroid.rtpermission), not served by any registry: the
// runtime-permission check, over ContextCompat.
package com.lwkandroid.rtpermission.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class RTUtils {
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
