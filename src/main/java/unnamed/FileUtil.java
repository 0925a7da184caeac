package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 删除目录下的文件; 把输入流存成文件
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

    /** Writes all of in to out, then closes both. */
    public static void copy(InputStream in, File out) throws IOException {
        try (InputStream from = in; OutputStream to = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            for (int n; (n = from.read(buf)) > 0; ) {
                to.write(buf, 0, n);
            }
        }
    }
}
