/*
 * Builds paths for the app's media directories under a root in the app's external files directory,
 * or under internal files when external storage returns null. Each getter returns a path ending in
 * the separator and creates the directory first. getRootPath alone creates nothing.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.application.MyApplication;

import java.io.File;

/**
 * 应用文件目录，均以 "/" 结尾，取用时创建。
 * 根目录在应用的外部文件目录下（不可用时用内部 files 目录）。
 */
public class StoragePaths {

    public static String getRootPath() {
        Context ctx = MyApplication.getInstance();
        File base = ctx.getExternalFilesDir(null);
        if (base == null) {
            base = ctx.getFilesDir();
        }
        return base.getAbsolutePath() + File.separator + "oncon" + File.separator;
    }

    private static String dir(String name) {
        String path = getRootPath() + name + File.separator;
        // mkdirs also creates a missing root. An existing directory is left as it is, and the path
        // is returned either way.
        new File(path).mkdirs();
        return path;
    }

    public static String getImageDir() {
        return dir("image");
    }

    public static String getAudioDir() {
        return dir("audio");
    }

    public static String getVideoDir() {
        return dir("video");
    }

    public static String getRecordDir() {
        return dir("record");
    }
}
