package unnamed;

import java.io.File;

/**
 * 删除目录下的文件
 */
public class FileUtil {

    /**
     * Deletes, under the given file or folder, every file last modified before the cut-off
     * (ms), and folders left empty by that. The top folder itself is kept.
     */
    public static void deleteOlderThan(File file, long cutoff) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteOlderThan(child, cutoff);
                    if (child.isDirectory()) {
                        String[] left = child.list();
                        if (left != null && left.length == 0) {
                            child.delete();
                        }
                    }
                }
            }
        } else if (file.lastModified() < cutoff) {
            file.delete();
        }
    }

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static void deleteAll(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteAll(child);
                }
            }
        }
        file.delete();
    }
}
