package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;

/** Package facts. */
public class PackageInfoUtil {

    /** Package info of an APK file, or null when it is not a readable APK. */
    public static PackageInfo getArchiveInfo(Context context, String apkPath) {
        return context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
    }
}
